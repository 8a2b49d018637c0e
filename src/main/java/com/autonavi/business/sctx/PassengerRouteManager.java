/*
 * Connects an AJX page's order events to an SDK passenger route manager on an AMap map, and keeps
 * a text info window above the car marker. The constructor first builds the info-window view and
 * adapter into the overlay options. It then creates the SDK manager with those options and replays
 * the order state that the superclass already holds. Order-state codes are turned into an SDK
 * order state, marker visibility and a local Status. Code 15000 alone instead draws a separate
 * driving-route preview found by an asynchronous RouteSearch. Route progress, price and driver
 * arrival only update fields and post a coalesced refresh to a main-thread handler, which redraws
 * the info window. destroy tears down the SDK manager, the preview route and the click callbacks.
 */
package com.autonavi.business.sctx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.col.trace.DebugLog;
import com.amap.api.col.trace.ErrorReporter;
import com.amap.api.col.trace.DebugLogFile;
import com.amap.api.col.trace.PrefsStore;
import com.amap.api.col.trace.DeviceLocator;
import com.amap.api.col.trace.RouteOverlay;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.sctx.UserInfo;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.common.R;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LocationDispatcher;
import unnamed.PassengerRouteInfo;
import unnamed.PassengerSelectRouteManager;
import unnamed.BitmapResources;

/**
 * Fields such as mOverlayOptions, mOrderProperty, mOrderState, mOrderType, mServiceType, the
 * margins and the ZINDEX constants belong to AbstractBaseOrderStateChangeListener. This class
 * reads and writes them but does not declare them.
 */
public class PassengerRouteManager extends AbstractBaseOrderStateChangeListener {

    /**
     * Key under which info-window click callbacks are stored. It is also written as "type" in the
     * click JSON, and it is the only event type this class ever fires.
     */
    private static final int EVENT_TYPE_CLICK_INFO_WINDOW = 1;
    private Context mContext;

    private AMap mMap;

    private LinearLayout mInfoWindow;
    private TextView mTipTv;
    private TextView mTipPriceInfo;
    private TextView mTipTimeInfo;
    private TextView mTipDistanceInfo;
    private LinearLayout mTipLyt;
    private View mTipStatusContainer;
    private View mPriceLyt;
    private View mPriceDivider;
    private View mTipTaxi;

    private LatLng mPickUpPosition = null;
    private LatLng mEndPosition = null;
    /**
     * -1 means no arrival has been recorded. onDriverArrive accepts only the first real value, and
     * the TO_CAR rendering treats -1 as "not yet arrived".
     */
    private long mDriverArriveTime = -1;
    private double mPrice;
    /**
     * Set by the SDK route status callback. updateInfoWindow formats this as metres and
     * mEstimatedTime as seconds.
     */
    private float mRemainingDistance;
    private long mEstimatedTime;
    private LatLng mDriverPosition;
    /**
     * Chooses which layout updateInfoWindow draws. It changes only through updateStatus and starts
     * as WAIT_CAR, so the first render shows the distance/time tip.
     */
    private Status mStatus = Status.WAIT_CAR;
    /**
     * Callback lists keyed by event type, with no duplicates in a list. destroy clears the map and
     * then drops it.
     */
    private Map<Integer, List<JsFunctionCallback>> mEventCallbacks = new HashMap();

    /**
     * Every refresh uses message what 0 on the main looper, so the info-window views are only
     * changed on the UI thread.
     */
    private StaticHandler mMainHandler = new StaticHandler(this, Looper.getMainLooper());
    private unnamed.PassengerRouteManager mPassengerRouteManager;

    /**
     * Static, and holding the manager only weakly, so a queued or delayed refresh does not keep
     * the manager and its inflated views alive. Once the manager is collected, messages are
     * dropped.
     */
    static class StaticHandler extends Handler {

        private WeakReference<PassengerRouteManager> mOutRef;

        StaticHandler(PassengerRouteManager manager, Looper mainLooper) {
            super(mainLooper);
            mOutRef = new WeakReference<PassengerRouteManager>(manager);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            PassengerRouteManager manager = mOutRef.get();
            if (manager != null) {
                manager.updateInfoWindow();
            }
        }
    }

    /**
     * Builds the SDK manager around this map and replays the order data the superclass parsed from
     * orderJson. The order of steps matters, as the comments below explain.
     */
    public PassengerRouteManager(IAjxContext ajxContext, AMap map, String orderJson) {
        super(ajxContext, false, orderJson);
        this.mContext = ajxContext.getNativeContext();
        this.mMap = map;
        initInfoWindow();
        // initInfoWindow has to run first, because it puts the adapter into
        // mOverlayOptions.infoWindowAdapter before those options are handed to the SDK manager.
        // onOrderCreate later installs that adapter on the map, falling back to the default
        // adapter only when it is null.
        mPassengerRouteManager = new unnamed.PassengerRouteManager(mContext, mMap, mOverlayOptions);

        // The SDK route overlay can still be null at this point. When it exists, its animation
        // time is set to 0.
        if (mPassengerRouteManager.routeOverlay != null) {
            mPassengerRouteManager.routeOverlay.setAnimationTime(0);
        }

        // The replay order matters. initOrderProperty ends in onOrderCreate, so the SDK manager
        // gets the order id, endpoints and overlay before the state change, preview and arrival
        // replays use its markers and its orderState.
        initOrderProperty(mOrderProperty, mPickUpPos, mEndPos);
        onAjxOrderStateChange(mOrderState);
        onRoutePreview(mLeftMargin, mTopMargin, mRightMargin, mBottomMargin);
        // -1 means the superclass has no arrival time to replay.
        if (driverArriveTime != -1) {
            onDriverArrive(driverArriveTime);
        }

        // Progress reports only store values and ask for a coalesced refresh. The actual
        // formatting happens later in updateInfoWindow on the main thread.
        mPassengerRouteManager.routeStatusListener = new unnamed.PassengerRouteManager.RouteStatusListener() {
            @Override
            public void onRouteStatusChange(int state, float processedDistance, long remainingTime, float remainingDistance, long estimatedTime) {
                mRemainingDistance = remainingDistance;
                mEstimatedTime = estimatedTime;
                updateInfo();

                StringBuilder stringBuffer = new StringBuilder();
                stringBuffer.append("state：").append(state)
                        .append("  remainingDistance:").append(remainingDistance)
                        .append(" estimatedTime:").append(estimatedTime);
            }

            @Override
            public void onDriverPositionChange(LatLng position) {
                mDriverPosition = position;
            }

            @Override
            public void onError(int errorCode, String reason) {
                StringBuilder stringBuffer = new StringBuilder();
                stringBuffer.append("passenger  errorCode：").append(errorCode)
                        .append("  message:").append(reason);
            }
        };
        ((Marker) mPassengerRouteManager.getCarOverlay()).setClickable(false);
        mPassengerRouteManager.getStartPointMarker().setClickable(false);
        mPassengerRouteManager.getEndPointMarker().setClickable(false);
        mPassengerRouteManager.getStartPointMarker().setZIndex(ZINDEX_START_END_POINT);
        mPassengerRouteManager.getEndPointMarker().setZIndex(ZINDEX_START_END_POINT);
        ((Marker) mPassengerRouteManager.getCarOverlay()).setZIndex(ZINDEX_CAR);
    }

    @Override
    public void addEventListener(int type, JsFunctionCallback js) {
        List<JsFunctionCallback> callbacks = mEventCallbacks.get(type);
        if (callbacks == null) {
            callbacks = new ArrayList<JsFunctionCallback>();
            mEventCallbacks.put(type, callbacks);
        }
        if (!callbacks.contains(js)) {
            callbacks.add(js);
        }
    }

    /**
     * Inflates the tip view once. Every later redraw changes the cached TextViews in place instead
     * of inflating again. The status container starts hidden until showInfoWindow reveals it.
     */
    private void initInfoWindow() {
        mInfoWindow = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.map_tip_view, null);
        mTipStatusContainer = mInfoWindow.findViewById(R.id.tip_status_container);
        mTipStatusContainer.setVisibility(View.GONE);
        mTipPriceInfo = (TextView) mInfoWindow.findViewById(R.id.tip_price_info);
        mTipTimeInfo = (TextView) mInfoWindow.findViewById(R.id.tip_time_info);
        mTipDistanceInfo = (TextView) mInfoWindow.findViewById(R.id.tip_distance_info);
        mTipTv = (TextView) mInfoWindow.findViewById(R.id.tip_tv);
        mTipLyt = (LinearLayout) mInfoWindow.findViewById(R.id.tip_lyt);
        mPriceLyt = mInfoWindow.findViewById(R.id.lyt_price);
        mPriceDivider = mInfoWindow.findViewById(R.id.tip_divider);
        mTipTaxi = mInfoWindow.findViewById(R.id.tip_taxi);

        // Screens 720 pixels wide or narrower get the price text at 13sp. Wider screens keep the
        // size set in the layout.
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        if (width <= 720) {
            mTipPriceInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }

        // The adapter returns the same inflated view on every call, so the text updateInfoWindow
        // writes into the cached views is what the marker shows. It reports 1000 as its
        // info-window update time.
        mOverlayOptions.infoWindowAdapter = new AMap.ImageInfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Raising the marker's z-index each time the window is requested keeps it above
                // the route and endpoint markers.
                marker.setZIndex(ZINDEX_INFO_WINDOW);
                return mInfoWindow;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Returns null because getInfoWindow already supplies the whole window.
                return null;
            }

            @Override
            public long getInfoWindowUpdateTime() {
                return 1000L;
            }
        };

        // The listener is set on the whole map, so any info-window click sends the same JSON
        // string to every callback registered under type 1. destroy removes it again.
        AMap.OnInfoWindowClickListener listener = new AMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                List<JsFunctionCallback> callbacks = mEventCallbacks.get(EVENT_TYPE_CLICK_INFO_WINDOW);
                if (callbacks != null) {
                    for (JsFunctionCallback callback : callbacks) {
                        callback.callback(getClickInfoStr());
                    }
                }
            }

        };
        mMap.setOnInfoWindowClickListener(listener);
    }

    /**
     * For example, mOrderState 55000 gives {"type":1,"status":55000}. If building the JSON fails,
     * the method prints the error and returns an empty string instead.
     */
    private String getClickInfoStr() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("type", EVENT_TYPE_CLICK_INFO_WINDOW);
            jo.put("status", mOrderState);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return jo.toString();
    }

    /**
     * Only replaces the order property. Unlike the three-argument overload, it does not call
     * onOrderCreate, so the SDK manager does not see the new property until the next
     * onOrderCreate.
     */
    public void initOrderProperty(PassengerRouteInfo routeInfo) {
        this.mOrderProperty = routeInfo;
    }

    /**
     * Stores the pick-up and end points used by both the preview route search and the SDK manager,
     * then pushes everything to the SDK manager at once.
     */
    public void initOrderProperty(PassengerRouteInfo orderProperty, LatLng pickUpPos, LatLng endPos) {
        this.mPickUpPosition = pickUpPos;
        this.mEndPosition = endPos;
        this.mOrderProperty = orderProperty;
        onOrderCreate();
    }

    @Override
    public void onAjxOrderStateChange(int orderSate) {
        super.onAjxOrderStateChange(orderSate);
        // Every code except 15000 removes the preview route and cancels any pending search, so the
        // preview exists only while the state is 15000.
        if (orderSate != 15000) {
            clearRouteBeforeSCTX();
        }
        // Codes 35000 and 45000 map to WAIT_CAR, 55000 to TO_CAR and 65000 to IN_CAR. Code 25000
        // only hides the end marker. Codes 75000, 85000, 100000 and 105000 complete the SDK order
        // without changing Status. Codes 0, 95000 and any unlisted code do nothing beyond the
        // superclass call and the clearing above.
        switch (orderSate) {
            case 0:
                break;
            case 15000:
                showRouteBeforeSCTX();
                break;
            case 25000:
                mPassengerRouteManager.getEndPointMarker().setVisible(false);
                break;
            case 35000:
                onPickup();
                updateStatus(Status.WAIT_CAR);
                break;
            case 45000:
                onPickup();
                updateStatus(Status.WAIT_CAR);
                break;
            case 55000:
                onWaiting();
                updateStatus(Status.TO_CAR);
                break;
            case 65000:
                onStartService();
                updateStatus(Status.IN_CAR);
                break;
            case 75000:
                onComplete();
                break;
            case 85000:
                onComplete();
                break;
            case 95000:
                break;
            case 100000:
                onComplete();
                break;
            case 105000:
                onComplete();
                break;
        }
    }

    /**
     * Resetting mRouteSearching makes any search result still in flight get dropped by
     * onDriveRouteSearched, even if the overlay is already null.
     */
    private void clearRouteBeforeSCTX() {
        mRouteSearching = false;
        if (mDrivingRouteOverlay != null) {
            mDrivingRouteOverlay.removeFromMap();
            mDrivingRouteOverlay = null;
        }
    }

    /**
     * mRouteSearch is created on first use and then reused. mRouteSearching is true from the time
     * a request is sent until the first result is accepted or clearRouteBeforeSCTX runs.
     */
    private RouteSearch mRouteSearch;
    private DrivingRouteOverlay mDrivingRouteOverlay;
    private boolean mRouteSearching;

    /**
     * Sends a request only when both endpoints are known and no preview overlay exists yet.
     * Calling it again while a search is pending sends another request, but only the first
     * accepted result is drawn, because the listener checks both the null overlay and the flag.
     */
    private void showRouteBeforeSCTX() {
        if (mPickUpPosition != null && mEndPosition != null) {
            if (mDrivingRouteOverlay == null) {
                if (mRouteSearch == null) {
                    // The search is bound to the application context rather than the page context.
                    mRouteSearch = new RouteSearch(AMapAppGlobal.getApplication());
                    mRouteSearch.setRouteSearchListener(mRouteSearchListener);
                }
                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                        new LatLonPoint(mPickUpPosition.latitude, mPickUpPosition.longitude), new LatLonPoint(
                        mEndPosition.latitude, mEndPosition.longitude));
                // Drive query with mode 1, no pass-by points, no avoid polygons and an empty
                // avoid-road string.
                RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
                        1, null, null, "");
                mRouteSearching = true;
                mRouteSearch.calculateDriveRouteAsyn(query);
            }
        }
    }

    private RouteSearch.OnRouteSearchListener mRouteSearchListener = new RouteSearch.OnRouteSearchListener() {

        @Override
        public synchronized void onDriveRouteSearched(DriveRouteResult result, int rCode) {
            // Only result code 1000 is handled. Any other code is ignored and leaves
            // mRouteSearching set until the next clearRouteBeforeSCTX.
            if (rCode == 1000) {
                // Drops late results that arrive after clearRouteBeforeSCTX or after an overlay
                // has already been drawn.
                if (mDrivingRouteOverlay == null && mRouteSearching) {
                    // The flag is cleared before the paths are checked. An empty result therefore
                    // ends the search without drawing, and a later 15000 state can request again.
                    mRouteSearching = false;
                    if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                        // Only the first returned path is drawn. The method returns if that path
                        // is null.
                        DrivePath drivePath = result.getPaths().get(0);
                        if (drivePath == null) {
                            return;
                        }
                        mDrivingRouteOverlay = new DrivingRouteOverlay(mMap, drivePath, mPickUpPosition, mEndPosition);
                        mDrivingRouteOverlay.addToMap();
                        // Fits the camera using the same margins the SDK overlay options hold.
                        mDrivingRouteOverlay.zoomToSpan(mOverlayOptions.leftMargin, mOverlayOptions.topMargin, mOverlayOptions.rightMargin,
                                mOverlayOptions.bottomMargin);
                    }
                }
            }
        }

        @Override
        public void onBusRouteSearched(BusRouteResult result, int rCode) {
        }

        @Override
        public void onRideRouteSearched(RideRouteResult result, int rCode) {
        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
        }
    };

    @Override
    public void updatOrderePrice(String orderId, double totalPrice) {
        // Only the price is used, and the order id is ignored. It is shown in the IN_CAR layout
        // for orders that are neither taxi nor chartered.
        mPrice = totalPrice;
        updateInfo();
    }

    @Override
    public void setAjxOrderStatusCallback(JsFunctionCallback js) {
    }

    @Override
    public void startNavi(JsFunctionCallback js) {
    }

    @Override
    public void switchParallelRoad(int flag) {
    }

    @Override
    public void setNaviParallelRoadCallback(JsFunctionCallback js) {
    }

    @Override
    public void updateWayPoint(LatLng position, String imagePath) {
    }

    /**
     * Works in two phases. First it dispatches an "onOrderCreate" state JSON. Then it copies the
     * order into the SDK manager. An empty id throws at the first check and skips the whole second
     * phase. A failed check inside the inner try is caught by its Throwable handler, which also
     * stops the remaining steps. In both cases the error is only printed.
     */
    @Override
    public void onOrderCreate() {
        try {
            try {
                JSONObject jb = new JSONObject();
                jb.put("orderId", getOrderId());
                jb.put("action", "onOrderCreate");
                // If mOrderProperty is null, this throws. The catch just below prints the error,
                // and the SDK phase then skips itself at the null check.
                jb.put("orderState", "" + mOrderProperty.state);
                LocationDispatcher.dispatch("sdk", "sdkSetOrderState", jb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Hand the order property and the pick-up/end points to the SDK route manager
            unnamed.PassengerRouteManager routeManager = mPassengerRouteManager;
            PassengerRouteInfo orderProperty = this.mOrderProperty;
            LatLng pickUpPosition = mPickUpPosition;
            LatLng endPosition = mEndPosition;
            // A null order property leaves the SDK manager unchanged without reporting anything.
            if (orderProperty != null) {
                routeManager.orderId = orderProperty.orderId;
                // The literal string "null" is rejected in the same way as an empty id.
                if (TextUtils.isEmpty(routeManager.orderId) || "null".equals(routeManager.orderId)) {
                    throw new AMapException("订单ID设置有误");
                }
                // The SDK order type is taken from the property's state field. A value of 1
                // selects the user-info branch below.
                routeManager.orderType = orderProperty.state;
                try {
                    // The route-selection manager receives the same order id and pick-up/end
                    // points, and its overlay is moved if it already exists.
                    if (routeManager.selectRouteManager != null) {
                        PassengerSelectRouteManager selectRouteManager = routeManager.selectRouteManager;
                        if (orderProperty != null) {
                            selectRouteManager.orderId = orderProperty.orderId;
                            selectRouteManager.startPoint = pickUpPosition;
                            selectRouteManager.endPoint = endPosition;
                            if (selectRouteManager.routeOverlay != null) {
                                selectRouteManager.routeOverlay.setStartPosition(selectRouteManager.startPoint);
                                selectRouteManager.routeOverlay.setEndPosition(selectRouteManager.endPoint);
                            }
                        }
                    }
                    if (routeManager.routeStore != null) {
                        routeManager.routeStore.setOrderType(routeManager.orderType);
                    }
                    LatLng startPoint;
                    LatLng endPoint;
                    // Type 1 orders take their endpoints from the user info, which must have a
                    // user id and a start point. The end point is used without a check.
                    if (routeManager.orderType == 1) {
                        UserInfo userInfo = orderProperty.userInfo;
                        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId()) || userInfo.getStartPoint() == null) {
                            throw new AMapException("请检查是否正确设置用户信息");
                        }
                        routeManager.userInfo = userInfo;
                        startPoint = userInfo.getStartPoint();
                        endPoint = userInfo.getEndPoint();
                    } else {
                        // Every other order type needs a pick-up point. The end point may still be
                        // null here.
                        if (pickUpPosition == null) {
                            throw new AMapException("上车点为空");
                        }
                        startPoint = pickUpPosition;
                        endPoint = endPosition;
                    }
                    if (DebugLog.enabled) {
                        DebugLog.log("PassengerRouteManager  setOrderProperty  orderId:" + routeManager.orderId
                                + "  orderType:" + routeManager.orderType + "  startPoint:" + pickUpPosition
                                + "  endPoint:" + endPosition);
                    }
                    // The device locator is created and started only once. Later calls reuse it.
                    if (routeManager.locationSource == null) {
                        routeManager.locationSource = DeviceLocator.create(routeManager.context);
                        if (routeManager.locationSource != null) {
                            routeManager.locationSource.addListener(routeManager.locationListener);
                            routeManager.locationSource.start();
                        }
                    }
                    routeManager.orderId = orderProperty.orderId;
                    routeManager.routeData = null;
                    routeManager.pickupPosition = startPoint;
                    routeManager.destinationPosition = endPoint;
                    if (TextUtils.isEmpty(routeManager.orderId)) {
                        throw new AMapException("无效的参数 - IllegalArgumentException");
                    }
                    try {
                        // The trace client gets the whole order property as its session, then
                        // sendSctxTrace is called with the order id and 0.
                        if (routeManager.traceClient != null) {
                            routeManager.traceClient.setSession(orderProperty);
                            routeManager.traceClient.sendSctxTrace(routeManager.orderId, 0);
                        }
                        try {
                            if (routeManager.aMap != null) {
                                // The overlay is built on the first call. Later calls only move
                                // its endpoints, so a repeated onOrderCreate reuses the existing
                                // overlay.
                                if (routeManager.routeOverlay == null) {
                                    routeManager.routeOverlay = new RouteOverlay(routeManager.context,
                                            routeManager.aMap, routeManager.config,
                                            routeManager.pickupPosition, routeManager.destinationPosition,
                                            routeManager.pushListener, false);
                                } else {
                                    routeManager.routeOverlay.setStartPosition(routeManager.pickupPosition);
                                    routeManager.routeOverlay.setEndPosition(routeManager.destinationPosition);
                                }
                                // The adapter from the options wins; for this class it is the one
                                // built in initInfoWindow. The manager's own CarInfoWindowAdapter
                                // is created only as a fallback, once, and then reused.
                                if (routeManager.config != null && routeManager.config.infoWindowAdapter != null) {
                                    routeManager.aMap.setInfoWindowAdapter(routeManager.config.infoWindowAdapter);
                                } else {
                                    if (routeManager.infoWindowAdapter == null) {
                                        routeManager.infoWindowAdapter = routeManager.new CarInfoWindowAdapter();
                                    }
                                    routeManager.aMap.setInfoWindowAdapter(routeManager.infoWindowAdapter);
                                }
                            }
                            // Only a positive value replaces refreshInterval. Zero or a negative
                            // value keeps whatever interval was already set.
                            if (routeManager.config.refreshInterval > 0) {
                                routeManager.refreshInterval = routeManager.config.refreshInterval;
                            }
                            // The log path is set on every call, but the file is written only when
                            // DebugLog.enabled is set.
                            DebugLog.logFile = DebugLogFile.getLogDir() + "/sctx_passenger.txt";
                            if (DebugLog.enabled) {
                                DebugLogFile.write(DebugLog.logFile, routeManager.orderId, true);
                            }
                        } catch (Throwable t) {
                            // Failures in overlay, adapter or log setup are reported under the tag
                            // "init" and do not reach the caller.
                            ErrorReporter.report(t, routeManager.getClass().getSimpleName(), "init");
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPickup() {
        if (mPassengerRouteManager != null) {
            try {
                JSONObject jb = new JSONObject();
                jb.put("orderId", getOrderId());
                jb.put("action", "onPickup");
                jb.put("orderState", "" + mOrderProperty.state);
                LocationDispatcher.dispatch("sdk", "sdkSetOrderState", jb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPassengerRouteManager.setOrderState(1);
            // The destination marker stays hidden while the car is still heading to the pick-up
            // point.
            mPassengerRouteManager.getEndPointMarker().setVisible(false);
        }
    }

    @Override
    public void onWaiting() {
        if (mPassengerRouteManager != null) {
            try {
                JSONObject jb = new JSONObject();
                jb.put("orderId", getOrderId());
                jb.put("action", "onWaiting");
                jb.put("orderState", "" + mOrderProperty.state);
                LocationDispatcher.dispatch("sdk", "sdkSetOrderState", jb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPassengerRouteManager.setOrderState(2);
            // Still hidden while the driver waits at the pick-up point.
            mPassengerRouteManager.getEndPointMarker().setVisible(false);
        }
    }

    @Override
    public void onStartService() {
        if (mPassengerRouteManager != null) {
            try {
                JSONObject jb = new JSONObject();
                jb.put("orderId", getOrderId());
                jb.put("action", "onStartService");
                jb.put("orderState", "" + mOrderProperty.state);
                LocationDispatcher.dispatch("sdk", "sdkSetOrderState", jb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPassengerRouteManager.setOrderState(3);
            // The destination marker reappears once the trip has started.
            mPassengerRouteManager.getEndPointMarker().setVisible(true);
        }
    }

    @Override
    public void onComplete() {
        if (mPassengerRouteManager != null) {
            try {
                JSONObject jb = new JSONObject();
                jb.put("orderId", getOrderId());
                jb.put("action", "onComplete");
                jb.put("orderState", "" + mOrderProperty.state);
                LocationDispatcher.dispatch("sdk", "sdkSetOrderState", jb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPassengerRouteManager.setOrderState(4);
            // On completion the start marker is made visible. The end marker keeps whatever
            // visibility it last had.
            mPassengerRouteManager.getStartPointMarker().setVisible(true);
        }
    }

    @Override
    public void onRoutePreview(int left, int top, int right, int bottom) {
        // Before the first SDK state, the view fits the driving route when one exists. Otherwise the
        // camera centres on the pick-up point at zoom 16.
        if (mPassengerRouteManager.orderState == 0) {
            if (mDrivingRouteOverlay != null) {
                mDrivingRouteOverlay.zoomToSpan(left, top, right, bottom);
            } else {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mPickUpPosition, 16));
            }
        } else {
            if (mPassengerRouteManager.routeOverlay != null) {
                // setBoundsPadding takes its arguments in the order left, right, top, bottom,
                // which differs from this method's left, top, right, bottom.
                mPassengerRouteManager.routeOverlay.setBoundsPadding(left, right, top, bottom);
            }
            if (mPassengerRouteManager.routeOverlay != null) {
                mPassengerRouteManager.routeOverlay.zoomToSpan();
            }
        }
    }

    @Override
    public void onRouteClear() {
        // AMap.clear removes every overlay from this map, including the markers and routes the SDK
        // manager added.
        if (mMap != null) {
            mMap.clear();
        }
    }

    @Override
    public void onDriverArrive(long arriveTime) {
        if (mDriverArriveTime == -1) {
            mDriverArriveTime = arriveTime;
            updateInfo();
        }
    }

    public unnamed.PassengerRouteManager getPassengerRouteManager() {
        return mPassengerRouteManager;
    }

    /**
     * Removing before sending merges bursts of updates into a single redraw. It also cancels the
     * pending one-second TO_CAR tick, so the redraw happens right away and the tick is then
     * rescheduled by the redraw itself.
     */
    public void updateInfo() {
        mMainHandler.removeMessages(0);
        mMainHandler.sendEmptyMessage(0);
    }

    public void destroy() {
        // Removed first, so that no queued refresh calls updateInfoWindow while the SDK manager is
        // being torn down.
        mMainHandler.removeMessages(0);
        if (mPassengerRouteManager != null) {
            // Release everything the SDK route manager holds
            unnamed.PassengerRouteManager routeManager = mPassengerRouteManager;
            // The whole teardown shares one try, so a throw stops the remaining steps and is only
            // reported through ErrorReporter.
            try {
                // The route overlay is destroyed only when the SDK manager still has a map.
                // Otherwise the reference is kept.
                if (routeManager.aMap != null && routeManager.routeOverlay != null) {
                    routeManager.routeOverlay.destroy();
                    routeManager.routeOverlay = null;
                }
                if (routeManager.handlerThread != null) {
                    try {
                        // Quitting the handler thread's looper stops that thread's message
                        // processing. A failure here is printed and the rest of the teardown
                        // continues.
                        routeManager.handlerThread.getLooper().quit();
                        routeManager.handlerThread = null;
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                if (routeManager.locationSource != null) {
                    routeManager.locationSource.destroy();
                }
                try {
                    if (routeManager.handler != null) {
                        // Pending messages with what 1001 are removed. A failure is reported
                        // separately under "cancelLoadRouteTrackTimer".
                        routeManager.handler.removeMessages(1001);
                    }
                } catch (Throwable t) {
                    ErrorReporter.report(t, routeManager.getClass().getSimpleName(), "cancelLoadRouteTrackTimer");
                }
                routeManager.routeStore = null;
                routeManager.config = null;
                if (routeManager.traceClient != null) {
                    routeManager.traceClient.release();
                    routeManager.traceClient = null;
                }
                // Deletes the stored "amap_sctx_config" entry for this order id.
                PrefsStore.remove(routeManager.context, "amap_sctx_config", routeManager.orderId);
                if (routeManager.selectRouteManager != null) {
                    PassengerSelectRouteManager selectRouteManager = routeManager.selectRouteManager;
                    // The selection task is cancelled and the selection overlay destroyed only
                    // when selection is enabled. The state is then set to disabled and the focused
                    // route reset to its fixed default id.
                    if (selectRouteManager.selectState == selectRouteManager.selectStateEnabled) {
                        if (selectRouteManager.selectionTask != null) {
                            selectRouteManager.selectionTask.cancel();
                        }
                        selectRouteManager.selectState = selectRouteManager.selectStateDisabled;
                        selectRouteManager.focusedRouteId = "select_route_only_one_000001";
                        if (selectRouteManager.routeOverlay != null) {
                            selectRouteManager.routeOverlay.destroy();
                            selectRouteManager.routeOverlay = null;
                        }
                    }
                    // The listeners and the selected route are dropped whether or not selection
                    // was enabled.
                    selectRouteManager.selectStateListener = null;
                    selectRouteManager.selectRoute = null;
                    selectRouteManager.callback = null;
                    try {
                        selectRouteManager.context = null;
                        selectRouteManager.sender = null;
                        selectRouteManager.map = null;
                        selectRouteManager.overlayOptions = null;
                        selectRouteManager.callback = null;
                        // Each icon and texture is recycled before the holder reference is
                        // dropped. The custom car icon is recycled through its descriptor, and
                        // only when it is set.
                        if (selectRouteManager.bitmapResources != null) {
                            BitmapResources resources = selectRouteManager.bitmapResources;
                            BitmapResources.recycle(resources.startIcon);
                            BitmapResources.recycle(resources.endIcon);
                            BitmapResources.recycle(resources.carIcon);
                            BitmapResources.recycle(resources.passengerIcon);
                            BitmapResources.recycle(resources.wayPointIcon);
                            BitmapResources.recycle(resources.arrowTexture);
                            BitmapResources.recycle(resources.smoothTexture);
                            BitmapResources.recycle(resources.slowTexture);
                            BitmapResources.recycle(resources.jamTexture);
                            BitmapResources.recycle(resources.seriousJamTexture);
                            BitmapResources.recycle(resources.unknownTexture);
                            BitmapResources.recycle(resources.grayTexture);
                            BitmapResources.recycle(resources.selectedTexture);
                            if (resources.customCarIcon != null) {
                                BitmapResources.recycle(resources.customCarIcon.getBitmapDescriptor());
                            }
                            selectRouteManager.bitmapResources = null;
                        }
                        if (selectRouteManager.refreshThread != null) {
                            try {
                                selectRouteManager.refreshThread.getLooper().quit();
                                selectRouteManager.refreshThread = null;
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                routeManager.selectRouteManager = null;
                // The static instance field is cleared together with the manager's listeners,
                // context and handler. The local mPassengerRouteManager reference itself is kept.
                unnamed.PassengerRouteManager.instance = null;
                routeManager.routeStatusListener = null;
                routeManager.pushListener = null;
                routeManager.context = null;
                routeManager.handler = null;
            } catch (Throwable t) {
                ErrorReporter.report(t, routeManager.getClass().getSimpleName(), "destroy");
            }
        }
        // Only after the SDK teardown are the preview route and pending search cleared, the
        // callbacks emptied and the map's click listener removed.
        clearRouteBeforeSCTX();
        mEventCallbacks.clear();
        mMap.setOnInfoWindowClickListener(null);
        mEventCallbacks = null;
    }

    /**
     * The new status takes effect on the next coalesced redraw rather than immediately.
     */
    public void updateStatus(Status status) {
        mStatus = status;
        updateInfo();
    }

    /**
     * Shows the car marker's info window and makes the status container visible. The container
     * starts hidden, so nothing shows inside the window until this runs.
     */
    public void showInfoWindow() {
        Marker marker = (Marker) mPassengerRouteManager.getCarOverlay();
        if (marker != null) {
            marker.showInfoWindow();
        }
        mTipStatusContainer.setVisibility(View.VISIBLE);
    }

    public void hideInfoWindow() {
        Marker marker = (Marker) mPassengerRouteManager.getCarOverlay();
        if (marker != null) {
            marker.hideInfoWindow();
        }
        mTipStatusContainer.setVisibility(View.GONE);
    }

    /**
     * Redraws the cached tip views from the stored fields according to mStatus. It runs on the
     * main thread through StaticHandler. In the TO_CAR state it reschedules itself every second.
     */
    public void updateInfoWindow() {
        String distance = null;
        String time = null;
        // Distance and time are formatted only for WAIT_CAR and IN_CAR. TO_CAR leaves them null
        // and does not use them.
        if (mStatus == Status.WAIT_CAR || mStatus == Status.IN_CAR) {
            float dis = mRemainingDistance;
            long etime = mEstimatedTime;
            DecimalFormat decimalFormat = new DecimalFormat("0.0");

            // For example, 850.7 gives "850" plus the metre unit, and 12345 gives "12.3" plus the
            // kilometre unit.
            if (dis < 1000) {
                distance = (int) dis + "米";
            } else {
                distance = decimalFormat.format(dis / 1000) + "公里";
            }
            // Anything under 60 seconds is shown as 1 minute. 600 gives 10 minutes.
            if (etime < 60) {
                time = "1分钟";
            } else if (etime >= 60 && etime < 3600) {
                time = (int) (etime / 60) + "分钟";
            } else {
                // For example, 3700 seconds gives 1 hour and (3700 % 3600) / 60 = 1 minute. 7200
                // gives "2" hours with no minutes part.
                int minutes = (int) etime % 3600 / 60;
                time = (int) (etime / 3600) + "小时" + (minutes > 0 ? minutes + "分钟" : "");
            }
        }
        // One grey span per redraw greys out only the label in front of each value.
        ForegroundColorSpan span = new ForegroundColorSpan(0xff8e8e8e);
        switch (mStatus) {
            case WAIT_CAR:
                mTipLyt.setVisibility(View.GONE);
                mTipTv.setVisibility(View.VISIBLE);
                mTipTv.setMinEms(8);
                SpannableString spantipDistance = new SpannableString("距您 " + distance + " 约" + time);
                // Characters 0 to 2 cover the two-character label before the space.
                spantipDistance.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                mTipTv.setText(spantipDistance);
                showInfoWindow();
                break;
            case IN_CAR:
                mTipLyt.setVisibility(View.VISIBLE);
                mTipTv.setVisibility(View.GONE);
                SpannableString spantipDis = new SpannableString("距离终点 " + distance);
                spantipDis.setSpan(span, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                mTipDistanceInfo.setText(spantipDis);
                SpannableString spantipTime = new SpannableString("预计行驶 " + time);
                spantipTime.setSpan(span, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                mTipTimeInfo.setText(spantipTime);

                // Taxi orders hide the price and show the taxi view. Chartered service hides both
                // the price and its divider. Only the remaining orders show the price and call
                // showInfoWindow in this branch.
                if (mOrderType == ORDER_TYPE_TAXI) {
                    mPriceLyt.setVisibility(View.GONE);
                    mTipTaxi.setVisibility(View.VISIBLE);
                } else {
                    if (mServiceType == SERVICET_TYPE_CHARTERED) {
                        mPriceLyt.setVisibility(View.GONE);
                        mPriceDivider.setVisibility(View.GONE);
                    } else {
                        mTipPriceInfo.setText(mPrice + "");
                        showInfoWindow();
                    }
                }
                break;
            case TO_CAR:
                mTipLyt.setVisibility(View.GONE);
                mTipTv.setVisibility(View.VISIBLE);
                mTipTv.setMinEms(5);
                // The wait timer starts only once an arrival time is set and has passed. Before
                // that, the window is hidden.
                long currentTime = System.currentTimeMillis();
                if (mDriverArriveTime != -1 && currentTime >= mDriverArriveTime) {
                    String waitStr = getWaitStr((currentTime - mDriverArriveTime) / 1000);
                    if (waitStr != null) {
                        SpannableString spantipWaitTime = new SpannableString("已等待 " + waitStr);
                        spantipWaitTime.setSpan(span, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        mTipTv.setText(spantipWaitTime);
                        showInfoWindow();
                    } else {
                        hideInfoWindow();
                    }
                } else {
                    hideInfoWindow();
                }
                // Keeps ticking once a second while the status stays TO_CAR. The other layouts do
                // not reschedule, so the ticking stops at the next status change, and destroy
                // removes any pending tick.
                mMainHandler.sendEmptyMessageDelayed(0, 1000);
                break;
        }
    }

    /**
     * Returns null for a full day or more, which hides the window. Otherwise the result is
     * zero-padded: 3725 gives "01:02:05", and 65 gives "01:05" because the hour is left out when
     * it is 0.
     */
    private String getWaitStr(long seconds) {
        if (seconds >= 24 * 60 * 60) {
            return null;
        }
        int s = (int) (seconds % 60);
        int min = (int) (seconds / 60) % 60;
        int hour = (int) (seconds / (60 * 60)) % 24;

        StringBuilder sb = new StringBuilder();
        if (hour > 0) {
            if (hour < 10) {
                sb.append("0");
            }
            sb.append(hour);
            sb.append(":");
        }
        if (min < 10) {
            sb.append("0");
        }
        sb.append(min);
        sb.append(":");
        if (s < 10) {
            sb.append("0");
        }
        sb.append(s);
        return sb.toString();
    }

    /**
     * WAIT_CAR is set for codes 35000 and 45000, TO_CAR for 55000 and IN_CAR for 65000 by
     * onAjxOrderStateChange.
     */
    public enum Status {
        WAIT_CAR,
        TO_CAR,
        IN_CAR
    }

}
