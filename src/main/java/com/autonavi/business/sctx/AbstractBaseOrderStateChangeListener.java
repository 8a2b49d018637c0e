/*
 * Parses an order JSON string into pickup, destination, optional middle point, margins and icon
 * paths, then builds route overlay options with start, end and car icons. Custom images are used
 * when they load and bundled drawables otherwise. All parsing and overlay setup run once in the
 * constructor; later calls only change the stored order state or read the order id. Fields are
 * package-visible, so subclasses in this package read the parsed values and the prepared
 * mOverlayOptions and mOrderProperty. The navigation-related overrides are empty defaults.
 */
package com.autonavi.business.sctx;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.autonavi.business.ajx3.utils.AjxFileUtils;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.util.DimensionUtils;
import com.autonavi.minimap.common.R;

import org.json.JSONObject;

import unnamed.PassengerRouteInfo;
import unnamed.BitmapResources;

public abstract class AbstractBaseOrderStateChangeListener implements OnOrderStateChangeListener {
	final static String ORDER_SOURCE_GD = "etravel";

	final static int SERVICET_TYPE_NOW = 1;
    final static int SERVICET_TYPE_ORDER = 2;
    final static int SERVICET_TYPE_CHARTERED = 3;

	final static int ORDER_TYPE_NORMAL = 300; // 普通订单
    final static int ORDER_TYPE_VIP = 301; // 专车订单
    final static int ORDER_TYPE_TAXI = 302; // 出租车订单
	
	/**
	 * Z-order layers: the car and the info window share one layer, one step above the start and
	 * end points.
	 */
	final static int ZINDEX_START_END_POINT = 1;
	final static int ZINDEX_CAR = ZINDEX_START_END_POINT + 1;
	final static int ZINDEX_INFO_WINDOW = ZINDEX_CAR;
	
	int mServiceType;
	LatLng mPickUpPos = null;
	LatLng mEndPos = null;
	LatLng mMidPos = null;
	/**
	 * Stays -1 when the JSON has no driverArriveTime.
	 */
	long driverArriveTime = -1;
	String mOrderId = null;
	int mOrderState = -1;
	int mLeftMargin = 0;
	int mRightMargin = 0;
	int mTopMargin = 0;
	int mBottomMargin = 0;
	int mOrderType = -1;


	String mStartIconPath = null;
	String mEndIconPath = null;
	String mMidIconPath = null;
	String mCarIconPath = null;

	BitmapResources mOverlayOptions;
	IAjxContext mAjxContext;
	PassengerRouteInfo mOrderProperty;
	
	/**
	 * True only when source equals ORDER_SOURCE_GD and etravelOrderId is non-empty; only then does
	 * mGdOrderId hold that id.
	 */
	private boolean mIsGdOrder = false;
	private String mGdOrderId = null;
	
	
	public AbstractBaseOrderStateChangeListener(IAjxContext context,
			boolean isRefreshMap, String orderJson) {
		mAjxContext = context;
		// Any exception inside stops parsing at that point. Fields assigned before it keep their
		// values, later ones keep their defaults, and construction goes on below the catch.
		try {
			JSONObject obj = new JSONObject(orderJson);
			mOrderId = obj.optString("orderId");
			mOrderState = obj.optInt("orderState");
			mOrderType = obj.optInt("orderType");
			mServiceType = obj.optInt("serviceType");
			driverArriveTime = obj.optLong("driverArriveTime", -1);
			mCarIconPath = obj.optString("driverIcon");			
			
			final String source = obj.optString("source");
			final String gdOrderId = obj.optString("etravelOrderId");
			new StringBuilder().append("source ").append(source)
					.append(" gdOrderId:").append(gdOrderId);
			if (!TextUtils.isEmpty(source) && ORDER_SOURCE_GD.equals(source)) {
				if (!TextUtils.isEmpty(gdOrderId)) {
					mIsGdOrder = true;
					mGdOrderId = gdOrderId;
				}
			}
			
			JSONObject pickUpPos = obj.optJSONObject("pickUpPos");
			double lon = pickUpPos.optDouble("lon");
			double lat = pickUpPos.optDouble("lat");
			// optDouble returns NaN for a missing key, and NaN fails both comparisons. So a
			// missing, zero or negative coordinate leaves mPickUpPos null and skips its icon path;
			// the end and mid points follow the same rule.
			if (lon > 0 && lat > 0) {
				mPickUpPos = new LatLng(lat, lon);
				mStartIconPath = pickUpPos.optString("icon");
			}

			JSONObject endPos = obj.optJSONObject("endPos");
			lat = endPos.optDouble("lat");
			lon = endPos.optDouble("lon");
			if (lon > 0 && lat > 0) {
				mEndPos = new LatLng(lat, lon);
				mEndIconPath = endPos.optString("icon");
			}

			JSONObject offset = obj.optJSONObject("offset");
			// A missing offset object is replaced by an empty one, so every margin falls back to
			// 0.
			if (offset == null) {
				offset = new JSONObject();
			}
			// Offsets arrive in standard units and are converted to pixels; the int cast drops the
			// fraction, so 12.7 px becomes 12.
			mLeftMargin = (int) DimensionUtils.standardUnitToPixelPrecise((float) offset.optDouble("left", 0));
			mTopMargin = (int) DimensionUtils.standardUnitToPixelPrecise((float) offset.optDouble("top", 0));
			mRightMargin = (int) DimensionUtils.standardUnitToPixelPrecise((float) offset.optDouble("right", 0));
			mBottomMargin = (int) DimensionUtils.standardUnitToPixelPrecise((float) offset.optDouble("bottom", 0));
			
			// Unlike pickup and end, the middle point is optional and is checked for null before
			// use.
			JSONObject midPos = obj.optJSONObject("midPos");
			if (midPos != null) {
				lat = midPos.optDouble("lat");
				lon = midPos.optDouble("lon");
				if (lon > 0 && lat > 0) {
					mMidPos = new LatLng(lat, lon);
					mMidIconPath = midPos.optString("icon");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Without an order id the constructor stops here, leaving mOrderProperty and
		// mOverlayOptions null, so later users of those fields must allow for null.
		if (TextUtils.isEmpty(mOrderId)) {
			return;
		}
		
		// The route info key is the raw etravel id for such orders, otherwise the order id with a
		// fixed prefix, e.g. order id 123 gives "xiakexing123".
		if(mIsGdOrder){
			mOrderProperty = new PassengerRouteInfo(mGdOrderId);
		}else{
			mOrderProperty = new PassengerRouteInfo("xiakexing" + mOrderId);
		}
		
		// Margins are passed in top, right, bottom, left order.
		mOverlayOptions = SCTXUtil.createRouteOverlayOptions(
				mAjxContext.getNativeContext(), isRefreshMap, mTopMargin,
				mRightMargin, mBottomMargin, mLeftMargin);

		// Each icon follows the same pattern: a non-empty path is loaded through AjxFileUtils, and
		// only a non-null bitmap is used. An empty path or a failed load falls back to a bundled
		// drawable, sized 25 by 33 for start and end.
		boolean isUseStartImage = false;
		if (!TextUtils.isEmpty(mStartIconPath)) {
			Bitmap startImage = AjxFileUtils.getImage(mAjxContext,
					mStartIconPath);
			if (startImage != null) {
				mOverlayOptions.setStartIcon(
						BitmapDescriptorFactory.fromBitmap(startImage));
				isUseStartImage = true;
			}
		}

		if (!isUseStartImage) {
			mOverlayOptions.setStartIcon(
					BitmapDescriptorFactory.fromBitmap(SCTXUtil
							.getStandardSizeBitmap(
									R.drawable.map_icon_origin, 25, 33)));
		}

		boolean isUseEndImage = false;
		if (!TextUtils.isEmpty(mEndIconPath)) {
			Bitmap endImage = AjxFileUtils
					.getImage(mAjxContext, mEndIconPath);
			if (endImage != null) {
				mOverlayOptions
						.setEndIcon(BitmapDescriptorFactory
								.fromBitmap(endImage));
				isUseEndImage = true;
			}
		}

		if (!isUseEndImage) {
			mOverlayOptions.setEndIcon(
					BitmapDescriptorFactory.fromBitmap(SCTXUtil
							.getStandardSizeBitmap(
									R.drawable.map_icon_destination, 25, 33)));
		}

		boolean isUseCarImage = false;
		if (!TextUtils.isEmpty(mCarIconPath)) {
			Bitmap bm = AjxFileUtils.getImage(mAjxContext, mCarIconPath);
			if (bm != null) {
				mOverlayOptions.setCarIcon(BitmapDescriptorFactory.fromBitmap(bm));
				isUseCarImage = true;
			}
		}
		
		if (!isUseCarImage) {
			// Only ORDER_TYPE_TAXI (302) gets the taxi drawable; every other value, including 0
			// from a missing orderType, gets the car drawable, both at 38 by 38.
			if (mOrderType == ORDER_TYPE_TAXI) {
				// 出租车
				mOverlayOptions.setCarIcon(BitmapDescriptorFactory.fromBitmap(SCTXUtil
						.getStandardSizeBitmap(R.drawable.map_icon_taxi, 38, 38)));
			} else {
				mOverlayOptions.setCarIcon(BitmapDescriptorFactory.fromBitmap(SCTXUtil
						.getStandardSizeBitmap(R.drawable.map_icon_car, 38, 38)));
			}
		}
		
		
	}

	@Override
	public void onAjxOrderStateChange(int orderState) {
		// Only records the new state; nothing is redrawn here.
		mOrderState = orderState;
	}
	
	@Override
	public void stopNavi() {
		
	}

	@Override
	public void addEventListener(int type, JsFunctionCallback callback) {
		
	}

	@Override
	public boolean isInNavi() {
		return false;
	}

	@Override
	public String getOrderId() {
		// An empty string when the JSON lacked orderId, or null if parsing failed first; both are
		// the cases where overlay setup was skipped.
		return mOrderId;
	}
}
