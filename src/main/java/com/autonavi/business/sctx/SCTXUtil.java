/*
 * Static helpers for the sctx map screens. They configure route overlays, scale drawables, format
 * route summaries, create order IDs and convert dp to px. They also frame the camera around a
 * driver and a destination and draw a route polyline from a flat coordinate array. The helpers
 * keep no state; each works only on its arguments and the application's resources.
 */
package com.autonavi.business.sctx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.sctx.NaviPathInfo;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.minimap.common.R;
import com.autonavi.utils.device.DimenUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BitmapResources;

public class SCTXUtil {


   	
	/**
	 * Any margin that is zero or negative is replaced by a default, with different defaults for
	 * the focused and unfocused cases. For example, isFocus with top=0 and right=50 gives margins
	 * of 200, 50, 700 and 350. The line width is 22dp converted to px.
	 */
	public static BitmapResources createRouteOverlayOptions(Context context,boolean isFocus,
															int top,int right,int bottom,int left){
		BitmapResources options = new BitmapResources();
		float lineWidth = dp2px(context, 22);
		if (lineWidth > 0)
		options.lineWidth = lineWidth;

		if(isFocus){
			top = top > 0 ? top : 200;
			right = right > 0 ? right : 100;
			bottom = bottom > 0 ? bottom : 700;
			left = left > 0 ? left : 350;
			options.setMargins(top,right,bottom,left);

		}else{
			top = top > 0 ? top : 100;
			right = right > 0 ? right : 200;
			bottom = bottom > 0 ? bottom : 600;
			left = left > 0 ? left : 550;
			options.setMargins(top,right,bottom,left);

		}
		return options;

	}

	/**
	 * Decodes the drawable, then rescales it with filtering to the requested dp size converted to
	 * pixels, regardless of its aspect ratio.
	 */
	public static Bitmap getStandardSizeBitmap(int resID, int dstWidthDp,
											   int dstHeightDp) {
		Context context = AMapAppGlobal.getApplication();
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				resID);
		return Bitmap.createScaledBitmap(bitmap,
				DimenUtil.dp2px(context, dstWidthDp),
				DimenUtil.dp2px(context, dstHeightDp), true);
	}


	/**
	 * Returns null, not an empty array, for a null or empty list. Otherwise it returns one string
	 * per route, in list order.
	 */
	public static String[] formatRouteInfos(List<NaviPathInfo> routes) {
		if (routes == null || routes.size() == 0) {
			return null;
		}
		final int count = routes.size();
		String[] routeInfos = new String[count];
		for (int i = 0; i < count; i++) {
			NaviPathInfo route = routes.get(i);
			routeInfos[i] = formatRouteInfo(route);
		}
		return routeInfos;
	}

	private static String formatRouteInfo(NaviPathInfo route) {
		// The distance is divided by 1000.0 for the KM figure, e.g. 12345 becomes 12.345. The
		// estimated time is divided by 60 for minutes.
		return "ID: " + route.getRouteId() + " | 里程：" + route.getDistance() / 1000.0 + "KM | 时长：" + route.getEstimatedTime() / 60 + " 分";
	}
   
	public static String generateOrderId() {
		// The ID is "P" plus the current epoch milliseconds, so two calls in the same millisecond
		// give the same ID.
		return "P" + System.currentTimeMillis();
	}

	/**
	 * dp转化px
	 *
	 * @param context
	 *            Context
	 * @param value
	 *            int
	 * @return int
	 */
	public static int dp2px(Context context, int value) {
		// Zero returns 0 at once. With no context, the dp value comes back unconverted, and if
		// applyDimension throws, the unconverted value is kept. The float is truncated, e.g. 22dp
		// at density 2.75 is 60.5 and returns 60.
		if(value == 0){
			return 0;
		}
		if (context == null) {
			return value;
        }
		float result = value;
		try {
			result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					value, context.getResources().getDisplayMetrics());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (int) result;
	}

	/**
	 * 设置车前车后地图缩放程度
	 */
	public static void routePreview(AMap mapView, LatLng driverPos,LatLng endPos,
									final int leftOffSet,final int topOffSet,
									final int rigthOffSet,final int bottomOffSet){
		if(mapView == null
				|| driverPos == null
				|| endPos == null){
			return;
		}

		// The bounds cover only the two points. newLatLngBoundsRect takes left, right, top,
		// bottom, so the arguments are reordered from this method's parameter order. The camera
		// animates over 200 ms with no callback.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(driverPos);
		builder.include(endPos);
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBoundsRect(builder.build(), leftOffSet, rigthOffSet, topOffSet, bottomOffSet);
		mapView.animateCamera(cameraUpdate, 200, null);
	}

	/**
	 * 展示路线
	 */
	public static Polyline showRouteLine(AMap mapView,String routeList){
		// Expects JSON with an optional type (default 1) and a points2D array of alternating lon
		// and lat values. Since size is length / 2, an odd trailing value is ignored, e.g. 5
		// numbers give 2 points. A missing points2D key makes getJSONArray throw, and then null is
		// returned.
		if(mapView == null || TextUtils.isEmpty(routeList)){
			return null;
		}
		try {
			List<LatLng> pointList = new ArrayList<>();
			JSONObject json = new JSONObject(routeList);
			int type = json.optInt("type",1);
			JSONArray jsonArray = json.getJSONArray("points2D");
			if(jsonArray == null){
				return null;
			}
			int size = jsonArray.length() / 2;

			//生成每个lat,lon的点
			for(int j = 0 ; j < size ;j++){
				double lon = jsonArray.getDouble(j * 2);
				double lat = jsonArray.getDouble(j * 2 + 1);
				pointList.add(new LatLng(lat,lon));
			}

			int textureRes = 0;
			// Type 1 uses the green texture; any other type uses the pass texture.
			if(type != 1){
				textureRes = R.drawable.amap_navi_lbs_pass_custtexture;
			}else {
				textureRes = R.drawable.amap_navi_lbs_custtexture_green;
			}
			BitmapDescriptor texture = BitmapDescriptorFactory.fromResource(textureRes);

			// Returns the added polyline so the caller can later update or remove it.
			return mapView.addPolyline(new PolylineOptions()
					.zIndex(2)                              //折线的覆盖顺序
					.width(60)
					.lineCapType(PolylineOptions.LineCapType.LineCapRound)
					.setCustomTexture(texture)
					.addAll(pointList));

		}catch(JSONException e){
			e.printStackTrace();
		}

		return null;
	}
}
