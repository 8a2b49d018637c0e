/*
 * Connects an Ajx order page to a route manager that draws the driver's route on an AMap map and
 * runs turn-by-turn navigation. The constructor builds the inner route manager, seeds the pickup
 * and end points, applies the current Ajx order state and camera preview, and then installs route,
 * parallel-road and network listeners. Ajx state codes are folded into SDK states 1 (pickup) to 4
 * (complete), which are kept in mSdkOrderState, and each transition is dispatched to
 * LocationDispatcher before the inner manager is told. Starting navigation first checks a stored
 * disclaimer flag, and a five-minute handler countdown asks for a route recalculation if the
 * network is still down during navigation. destroy() releases the inner manager and unregisters
 * every listener added here.
 */
package com.autonavi.business.sctx;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.col.trace.ErrorReporter;
import com.amap.api.col.trace.PrefsStore;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AmapRouteActivity;
import com.amap.api.navi.ParallelRoadListener;
import com.amap.api.navi.enums.AMapNaviParallelRoadStatus;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.sctx.NaviPathInfo;
import com.amap.sctx.WayPointInfo;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ajx3.upgrade.Ajx3ActionLogUtil;
import com.autonavi.business.ajx3.utils.AjxFileUtils;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.foundation.network.util.NetworkReachability;
import com.autonavi.foundation.utils.MapSharePreference;
import com.autonavi.foundation.utils.ResUtil;
import com.autonavi.foundation.utils.ToastHelper;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.common.R;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.LocationDispatcher;
import unnamed.PassengerRouteInfo;

/**
 * Connects Ajx order-state changes to the SDK's route manager. Ajx states are mapped onto SDK
 * states 1 to 4, and each change is reported through LocationDispatcher before it is applied.
 */
public class DriverRouteManager extends AbstractBaseOrderStateChangeListener {

    //用于记录修改过的途经点
    private Poi mPickUpPosition = null;
    /**
     * End point handed to the inner manager in onOrderCreate. In the three-point form of
     * initOrderProperty it holds the middle point when one is given, and updateWayPoint replaces
     * it.
     */
    private Poi mEndPosition = null;

    private Context mContext;
    private AMap mMap;
    /**
     * Created once in the constructor. Most methods here read or write its public fields directly
     * rather than going through setters.
     */
    private unnamed.DriverRouteManager mDriverRouteManager;
    /**
     * Set by setNaviParallelRoadCallback and null until then. While it is null, parallel-road
     * events from AMapNavi are dropped.
     */
    private JsFunctionCallback mNaviParallelRoadCallback;


    private ParallelRoadListener mParallelRoadListener = null;
    private AMapNavi mAMapNavi;
    /**
     * Stays 0 until a pickup, waiting, in-service or complete state arrives, and then holds 1 to
     * 4. isDriving and onRoutePreview branch on it, and updateWayPoint re-applies it.
     */
    private int mSdkOrderState = 0;
    /**
     * Ensures the route path is logged at most once, on the first successful route calculation
     * while the Ajx state is 65000.
     */
    private boolean mHasUpdateRoute = false;
    private JsFunctionCallback mOrderStatusJsFunctionCallback;
    /**
     * Last leg distance and time from the route status callback. They are replayed when a new Ajx
     * callback is set, so that callback gets a value at once; both are 0 before the first status
     * update.
     */
    private float mLastRemainingDistance;
    private long mLastEstimatedTime;

    /**
     * Starts the re-route countdown only when connectivity drops while the navigation page is on
     * top. Reconnecting triggers nothing here; the handler re-checks connectivity when the
     * countdown fires.
     */
    private final NetworkReachability.NetworkStateChangeListener mNetworkChangeListener = new NetworkReachability.NetworkStateChangeListener() {

        @Override
        public void networkStateChanged(NetworkReachability.NetworkType networkType) {
            if (NetworkReachability.NetworkType.NONE == networkType && isInNavi()) {
                startCountdown();
            }
        }
    };
    /**
     * Receives the JS callback in doStartNavi and is detached again in destroy through init(null).
     */
    private AjxNaviInfoCallback mNaviInfoCallback = new AjxNaviInfoCallback(this);
    /**
     * Holds only a weak reference to this manager, so a pending five-minute countdown message does
     * not keep the manager alive.
     */
    private StaticHandler mMainHandler = new StaticHandler(this);

    public DriverRouteManager(IAjxContext context, AMap map, String orderJson) {
        // Fields such as mOverlayOptions, mPickUpPos, mMidPos, mOrderState and the margins are not
        // declared in this class and are read right after this call, so they come from the
        // superclass.
        super(context, true, orderJson);

        mContext = context.getNativeContext();
        mMap = map;

        // Must exist before initOrderProperty runs, because onOrderCreate writes the start and end
        // points into it.
        mDriverRouteManager = new unnamed.DriverRouteManager(mContext, mMap, mOverlayOptions);

        // When a middle position exists it becomes the route end, so the final end position is not
        // passed to the inner manager here.
        if (mMidPos != null) {
            initOrderProperty(mOrderProperty, mPickUpPos, mMidPos, mEndPos);
        } else {
            initOrderProperty(mOrderProperty, mPickUpPos, mEndPos);
        }
        // Applies the initial Ajx state so that a manager created mid-order, for example at 65000,
        // starts in the matching SDK state. This must precede onRoutePreview, which chooses its
        // branch from mSdkOrderState.
        onAjxOrderStateChange(mOrderState);
        onRoutePreview(mLeftMargin, mTopMargin, mRightMargin, mBottomMargin);

        // Single-route mode is stored on the manager and pushed to the navigation engine only if
        // the engine already exists.
        mDriverRouteManager.isMultipleRouteMode = false;
        if (mDriverRouteManager.naviEngine != null) {
            mDriverRouteManager.naviEngine.setMultipleRouteNaviMode(mDriverRouteManager.isMultipleRouteMode);
        }

        mDriverRouteManager.listener = new unnamed.DriverRouteManager.RouteListener() {
            @Override
            public void onRouteStatusChange(float totalRemainDis,
                                            long totalRemainTime, float remainDis, long remainTime) {
                // The total values are ignored; only the current leg's remaining distance and time
                // are kept and forwarded to Ajx.
                mLastRemainingDistance = remainDis;
                mLastEstimatedTime = remainTime;
                invokeAjxCallback(mLastRemainingDistance, mLastEstimatedTime);
            }

            // Arrival events are only reported to LocationDispatcher with the action name and
            // order id; the order state is not changed here.
            @Override
            public void onArrivePickUpPosition() {
                Map<String, String> insideMap = new HashMap<String, String>();
                insideMap.put("action", "DriverRouteCallback.onArrivePickUpPosition");
                insideMap.put("orderId", getOrderId());
                LocationDispatcher.report("sdk", "sdk_callback", insideMap);
            }

            @Override
            public void onArriveDestination() {
                Map<String, String> insideMap = new HashMap<String, String>();
                insideMap.put("action", "DriverRouteCallback.onArriveDestination");
                insideMap.put("orderId", getOrderId());
                LocationDispatcher.report("sdk", "sdk_callback", insideMap);
            }

            @Override
            public boolean onSelectRoute(List<NaviPathInfo> routeList) {
                // Always returns false without picking any of the offered routes.
                return false;
            }

            @Override
            public void onCalculateRouteFailure() {
                // A JSON failure is only printed, so the failure dispatch is skipped without
                // affecting navigation.
                try {
                    JSONObject insideData = new JSONObject();
                    insideData.put("orderId", getOrderId());

                    LocationDispatcher.dispatch("sdk", "sdk_calc_route_fail", insideData.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int err, String description) {
                // An error code of 0 is not reported; any other code is reported with its
                // description and the order id.
                if (err != 0) {
                    Map<String, String> insideMap = new HashMap<String, String>();
                    insideMap.put("action", "DriverRouteCallback.onError");
                    insideMap.put("value", err + "");
                    insideMap.put("msg", description);
                    insideMap.put("orderId", getOrderId());
                    LocationDispatcher.report("sdk", "sdk_callback", insideMap);
                }
            }

            @Override
            public void onCalculateRouteSuccess(int[] ints) {

                try {
                    JSONObject insideData = new JSONObject();
                    insideData.put("orderId", getOrderId());
                    LocationDispatcher.dispatch("sdk", "sdk_calc_route_success", insideData.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 65000 is the Ajx code mapped to onStartService (SDK state 3). Together with the
                // flag, it means only the first successful calculation after service starts logs
                // the route.
                if (getOrderState() == 65000 && !mHasUpdateRoute) {
                    mHasUpdateRoute = true;
                    //log 数据中的path路径
                    uploadRouteByLog();
                }

            }

            @Override
            public void onArriveWayPoint(WayPointInfo waypointInfo) {
                Map<String, String> insideMap = new HashMap<String, String>();
                insideMap.put("action", "DriverRouteCallback.onArriveWayPoint");
                insideMap.put("orderId", getOrderId());
                LocationDispatcher.report("sdk", "sdk_callback", insideMap);
            }
        };

        // Both methods return null. The adapter is installed on the map only when the inner
        // manager has one.
        mDriverRouteManager.infoWindowAdapter = new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {

                return null;
            }
        };
        if (mDriverRouteManager.aMap != null) {
            mDriverRouteManager.aMap.setInfoWindowAdapter(mDriverRouteManager.infoWindowAdapter);
        }



        // The listener is registered on the shared AMapNavi instance and removed again in destroy.
        mAMapNavi = AMapNavi.getInstance(context.getNativeContext());
        mParallelRoadListener = new ParallelRoadListener() {
            @Override
            public void notifyParallelRoad(AMapNaviParallelRoadStatus status) {
                // Events are forwarded only once a JS callback is set and while the SDK state is 1
                // or 3. Each event hands the two raw status flags to JS.
                if (mNaviParallelRoadCallback == null || !isDriving()) {
                    return;
                }
                int parallelRoadStatus = status.getmParallelRoadStatusFlag();
                int elevatedRoadStatus = status.getmElevatedRoadStatusFlag();
                mNaviParallelRoadCallback.callback(parallelRoadStatus, elevatedRoadStatus);
            }
        };
        mAMapNavi.addParallelRoadListener(mParallelRoadListener);


        ((Marker) mDriverRouteManager.getRouteOverlay()).setClickable(false);
        // Start and end markers are made non-clickable, so taps on them do not open the empty info
        // window set above.
        mDriverRouteManager.getStartMarker().setClickable(false);
        mDriverRouteManager.getEndMarker().setClickable(false);

        //设置覆盖物遮挡顺序
        mDriverRouteManager.getStartMarker().setZIndex(ZINDEX_START_END_POINT);
        // Start and end markers share one z-index, and the route overlay uses ZINDEX_CAR. Their
        // relative order depends on these constants' values.
        mDriverRouteManager.getEndMarker().setZIndex(ZINDEX_START_END_POINT);
        ((Marker) mDriverRouteManager.getRouteOverlay()).setZIndex(ZINDEX_CAR);

        //添加网络监听
        NetworkReachability.addNetworkChangeListener(mContext, mNetworkChangeListener);
    }

    /**
     * Replaces only the order property. The points are left alone and onOrderCreate is not called.
     */
    public void initOrderProperty(PassengerRouteInfo orderProperty) {
        mOrderProperty = orderProperty;
    }

    /**
     * A null position leaves the previous Poi in place rather than clearing it. onOrderCreate then
     * pushes the points to the inner manager.
     */
    public void initOrderProperty(PassengerRouteInfo orderProperty,
                                  LatLng startPosition, LatLng endPosition) {
        if (startPosition != null) {
            mPickUpPosition = new Poi(null, startPosition, null);
        }
        if (endPosition != null) {
            mEndPosition = new Poi(null, endPosition, null);
        }
        mOrderProperty = orderProperty;
        onOrderCreate();
    }

    /**
     * The middle point takes precedence over the end point. For start A, middle B and end C, the
     * route is built from A to B and C is not used; if B is null, the route runs from A to C.
     */
    public void initOrderProperty(PassengerRouteInfo orderProperty,
                                  LatLng startPosition, LatLng middlePosition, LatLng endPosition) {
        if (startPosition != null) {
            mPickUpPosition = new Poi(null, startPosition, null);
        }

        if (middlePosition != null) {
            mEndPosition = new Poi(null, middlePosition, null);
        } else if (endPosition != null) {
            mEndPosition = new Poi(null, endPosition, null);
        }
        mOrderProperty = orderProperty;
        onOrderCreate();
    }

    /**
     * @param ajxNavCallback 得到剩余距离和剩余时间，然后回调给ajx使用
     */
    @Override
    public void setAjxOrderStatusCallback(JsFunctionCallback ajxNavCallback) {
        // Replays the last known values at once. If no route status has arrived yet, JS receives 0
        // for both distance and time.
        this.mOrderStatusJsFunctionCallback = ajxNavCallback;
        invokeAjxCallback(mLastRemainingDistance, mLastEstimatedTime);
    }

    /**
     * Does nothing without a callback. Otherwise it sends a JSON string with orderId,
     * remainingDistance and estimatedTime; any JSON or callback exception is only printed.
     */
    private void invokeAjxCallback(float remainDis, long remainTime) {
        if (this.mOrderStatusJsFunctionCallback != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("orderId", getOrderId());
                jsonObject.put("remainingDistance", remainDis);
                jsonObject.put("estimatedTime", remainTime);
                mOrderStatusJsFunctionCallback.callback(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True while heading to pickup (1) and while in service (3). False before any state (0), while
     * waiting (2) and after completion (4).
     */
    public boolean isDriving() {
        return mSdkOrderState == 1
                || mSdkOrderState == 3;
    }

    @Override
    public void onAjxOrderStateChange(int state) {
        // The base handling runs first, then the Ajx code is mapped to an SDK transition below.
        super.onAjxOrderStateChange(state);

        // Mapping: 35000 and 45000 go to pickup, 55000 to waiting, 65000 to in service, and 75000,
        // 85000, 100000 and 105000 to complete. The codes 0, 15000 and 95000, and any unknown
        // code, leave the SDK state untouched.
        switch (state) {
            case 0:
                break;
            case 15000:
                break;
            case 25000:
                // For chartered service this state only hides the end marker; mSdkOrderState does
                // not change.
                if (mServiceType == SERVICET_TYPE_CHARTERED) {
                    mDriverRouteManager.getEndMarker().setVisible(false);
                }
                break;
            case 35000:
                onPickup();
                break;
            case 45000:
                onPickup();
                break;
            case 55000:
                onWaiting();
                break;
            case 65000:
                onStartService();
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
            default:
                break;
        }
    }

    @Override
    public void onOrderCreate() {
        try {
            // Only a new order (state 0) validates the pickup point and resets the start, end and
            // way points. Any other state hands the order over unchanged.
            if (mOrderProperty.state == 0) {
                try {
                    JSONObject insideData = new JSONObject();
                    insideData.put("orderId", getOrderId());
                    insideData.put("action", "onOrderCreate");
                    insideData.put("orderState", mOrderProperty.state + "");

                    LocationDispatcher.dispatch("sdk", "sdkSetOrderState", insideData.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Because && binds tighter than ||, this throws when the Poi is missing, or when
                // it has neither a coordinate nor a POI id. The catch below only prints the
                // exception, so setOrder is skipped in that case.
                if (mPickUpPosition == null
                        || mPickUpPosition.getCoordinate() == null && TextUtils.isEmpty(mPickUpPosition.getPoiId())) {
                    throw new AMapException("\u4e0a\u8f66\u70b9\u53c2\u6570\u6709\u8bef\uff01");
                }
                mDriverRouteManager.startPoi = mPickUpPosition;
                mDriverRouteManager.endPoi = mEndPosition;
                // The error count and the way-point reset are applied only when a way-point
                // manager exists.
                if (mDriverRouteManager.wayPointManager != null) {
                    mDriverRouteManager.errorCount = 1;
                    mDriverRouteManager.wayPointManager.setWayPoints(null);
                }
                mDriverRouteManager.setOrder(mOrderProperty);
            } else {
                mDriverRouteManager.setOrder(mOrderProperty);
            }
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onPickup() {
        if (mDriverRouteManager != null) {
            // The SDK state is set before the dispatch and before the inner manager is told, so
            // isDriving already reads true while these run. The end marker stays hidden while
            // heading to pickup.
            mSdkOrderState = 1;

            try {
                JSONObject insideData = new JSONObject();
                insideData.put("orderId", getOrderId());
                insideData.put("action", "onPickup");
                insideData.put("orderState", "" + 1);

                LocationDispatcher.dispatch("sdk", "sdkSetOrderState", insideData.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }


            mDriverRouteManager.setOrderState(1);
            mDriverRouteManager.getEndMarker().setVisible(false);

        }
    }

    @Override
    public void onDriverArrive(long driverArrivePickTime) {
    }

    @Override
    public void onWaiting() {
        if (mDriverRouteManager != null) {
            // The waiting state keeps the end marker hidden, as it is during pickup.
            mSdkOrderState = 2;

            try {
                JSONObject insideData = new JSONObject();
                insideData.put("orderId", getOrderId());
                insideData.put("action", "onWaiting");
                insideData.put("orderState", "" + 2);

                LocationDispatcher.dispatch("sdk", "sdkSetOrderState", insideData.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDriverRouteManager.setOrderState(2);
            mDriverRouteManager.getEndMarker().setVisible(false);

        }
    }


    @Override
    public void onStartService() {
        if (mDriverRouteManager != null) {
            // In service the destination is the target, so the end marker is shown again.
            mSdkOrderState = 3;

            try {
                JSONObject insideData = new JSONObject();
                insideData.put("orderId", getOrderId());
                insideData.put("action", "onStartService");
                insideData.put("orderState", "" + 3);

                LocationDispatcher.dispatch("sdk", "sdkSetOrderState", insideData.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDriverRouteManager.setOrderState(3);
            mDriverRouteManager.getEndMarker().setVisible(true);
        }
    }

    @Override
    public void onComplete() {
        if (mDriverRouteManager != null) {
            // On completion the start marker is shown again, and the end marker keeps whatever
            // visibility it had.
            mSdkOrderState = 4;

            try {
                JSONObject insideData = new JSONObject();
                insideData.put("orderId", getOrderId());
                insideData.put("action", "onComplete");
                insideData.put("orderState", "" + 4);

                LocationDispatcher.dispatch("sdk", "sdkSetOrderState", insideData.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDriverRouteManager.setOrderState(4);
            mDriverRouteManager.getStartMarker().setVisible(true);
        }
    }

    @Override
    public void updatOrderePrice(final String orderId, double newPrice) {
    }

    @Override
    public void onRoutePreview(int left, int top, int right, int bottom) {
        // Before any SDK state the preview is static. Chartered orders zoom to level 16 on the
        // pickup point, and other orders frame pickup and end with the given margins. After that,
        // the route drawer's padding is set and the camera fits the drawn route.
        if (mSdkOrderState == 0) {
            if (mServiceType == SERVICET_TYPE_CHARTERED) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mPickUpPosition.getCoordinate(), 16));
            } else {
                SCTXUtil.routePreview(mMap, mPickUpPos, mEndPos, left, top, right, bottom);
            }
        } else {
            if (mDriverRouteManager.routeDrawer != null) {
                mDriverRouteManager.routeDrawer.setBoundsPadding(left, right, top, bottom);
            }
            if (mDriverRouteManager.routeDrawer != null) {
                mDriverRouteManager.routeDrawer.zoomToSpan();
            }
        }
    }

    @Override
    public void onRouteClear() {
        // Removes every overlay on the map, including the markers and route drawn by the inner
        // manager.
        if (mMap != null) {
            mMap.clear();
        }
    }

    @Override
    public void setNaviParallelRoadCallback(JsFunctionCallback callback) {
        mNaviParallelRoadCallback = callback;
    }

    @Override
    public void switchParallelRoad(int flag) {
        if (mAMapNavi != null) {
            mAMapNavi.switchParallelRoad(flag);
        }
    }


    /**
     * Preference key and file name holding whether the user accepted the navigation disclaimer.
     */
    public static final String ONLINE_NAVI_DISCLAIMER_INFO = "agree_navi_declare";
    public static final String SP_NAVI_DISCLAIMER_CONFIG = "agree_navi_declare_info";

    /**
     * Returns false when the value was never stored, so the first startNavi shows the disclaimer
     * page.
     */
    public static boolean getNaviDisclaimerMode() {
        MapSharePreference sharedPreferences = new MapSharePreference(SP_NAVI_DISCLAIMER_CONFIG);
        boolean isNaviAgree = sharedPreferences.getBooleanValue(ONLINE_NAVI_DISCLAIMER_INFO, false);
        return isNaviAgree;
    }

    public static void setNaviDisclaimerMode(boolean isAgree) {
        MapSharePreference sharedPreferences = new MapSharePreference(SP_NAVI_DISCLAIMER_CONFIG);
        sharedPreferences.edit().putBoolean(ONLINE_NAVI_DISCLAIMER_INFO, isAgree).apply();
    }

    /**
     * The cancel listener does nothing, so navigation is not started and the flag stays false.
     * Agreeing stores true and starts navigation, so later startNavi calls skip the page. Both
     * listeners reach the page through the bundle keys.
     */
    private void showProtocolDialog(final JsFunctionCallback callback) {
        NaviDeclarePage.Listener cancel = new NaviDeclarePage.Listener() {
            @Override
            public void onActionHappen() {
            }
        };

        NaviDeclarePage.Listener pass = new NaviDeclarePage.Listener() {
            @Override
            public void onActionHappen() {
                setNaviDisclaimerMode(true);

                doStartNavi(callback);
            }
        };
        PageBundle bundle = new PageBundle();
        bundle.putObject("bundle_key_cancel_listener", cancel);
        bundle.putObject("bundle_key_agree_listener", pass);

        AMapPageUtil.getPageContext().startPage(NaviDeclarePage.class, bundle);
    }

    /**
     * 开启导航界面，未同意免责声明时先弹出声明页
     */
    @Override
    public void startNavi(final JsFunctionCallback callback) {
        if (!getNaviDisclaimerMode()) {
            showProtocolDialog(callback);
        } else {
            doStartNavi(callback);
        }

    }

    /**
     * 关闭导航界面
     */
    @Override
    public void stopNavi() {
        // Stops navigation only while the navigation page is the top activity.
        if (isInNavi() && mAMapNavi != null) {
            mAMapNavi.stopNavi();
        }
    }

    /**
     * 是否处于导航界面中
     */
    @Override
    public boolean isInNavi() {
        // Being "in navi" is judged only by whether the foreground activity is an
        // AmapRouteActivity.
        if (AMapAppGlobal.getTopActivity() instanceof AmapRouteActivity) {
            return true;
        }
        return false;
    }

    private void doStartNavi(JsFunctionCallback callback) {
        unnamed.DriverRouteManager.NaviOptions options = new unnamed.DriverRouteManager.NaviOptions();
        // A route calculation is requested only when AMapNavi exists and holds no current path. If
        // mAMapNavi is null, the flag is false.
        if (mAMapNavi != null && mAMapNavi.getNaviPath() == null) {
            options.needCalculateRouteWhenPresent = true;
        } else {
            options.needCalculateRouteWhenPresent = false;
        }

        options.showOverview = false;
        options.trafficEnabled = true;
        options.useInnerVoice = false;
        options.showExitNaviDialog = true;
        options.showRouteStrategyView = false;

        // Navigation always starts in GPS mode.
        mDriverRouteManager.naviMode = AMapNavi.GPSNaviMode;
        try {
            JSONObject insideData = new JSONObject();
            insideData.put("orderId", getOrderId());
            LocationDispatcher.dispatch("sdk", "sdk_start_navi", insideData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The JS callback is bound before the activity starts, so events from the navigation page
        // reach it.
        mNaviInfoCallback.init(callback);

        mDriverRouteManager.startRouteActivity(mContext, mNaviInfoCallback, options);
        // 无网络时启动重算路倒计时
        if (!NetworkReachability.isConnected(AMapAppGlobal.getApplication())) {
            // This also covers a network that was already down, because the network listener fires
            // only on a change.
            startCountdown();
        }
    }

    /**
     * Fires when the countdown message arrives and asks the inner manager to recalculate the
     * route.
     */
    static class StaticHandler extends Handler {
        private WeakReference<DriverRouteManager> mOutRef;

        StaticHandler(DriverRouteManager orderManager) {
            mOutRef = new WeakReference<>(orderManager);
        }

        @Override
        public void handleMessage(Message msg) {
            // Does nothing once this manager has been garbage-collected.
            DriverRouteManager orderManager = mOutRef.get();
            if (orderManager == null) {
                return;
            }

            // Conditions are re-checked when the message fires. If the user has left navigation or
            // the network is back, nothing happens.
            if (orderManager.isInNavi()
                    && !NetworkReachability.isConnected(AMapAppGlobal.getApplication())) {
                unnamed.DriverRouteManager driverRouteManager = orderManager.getDriverRouteManager();
                // Message 1012 is sent when push is enabled, the inner order state is 3 and the
                // push route is not yet checked; otherwise message 1005 is sent. Both go out with
                // a 100 ms delay.
                if (driverRouteManager.isPushEnabled
                        && driverRouteManager.orderState == 3
                        && !driverRouteManager.pushRouteChecked) {
                    driverRouteManager.sendMessageDelayed(1012, 100L);
                } else {
                    driverRouteManager.sendMessageDelayed(1005, 100L);
                }
                // Tells the user a recalculation was requested.
                ToastHelper.showToast
                        (ResUtil.getString(R.string.navi_recalculate_route));
            }
        }
    }

    /**
     * Removing any pending message first keeps only one countdown. It fires 300000 ms (five
     * minutes) after the latest call; for example, a call on network loss and another two minutes
     * later at navigation start fire five minutes after the second.
     */
    public void startCountdown() {
        mMainHandler.removeMessages(0);
        mMainHandler.sendEmptyMessageDelayed(0, 5 * 1000 * 60);
    }

    public void stopCountdown() {
        // Cancels a pending countdown without affecting other messages.
        mMainHandler.removeMessages(0);
    }

    @Override
    public void updateWayPoint(LatLng position, String imagePath) {
        // A null position is ignored entirely, so the icon is not changed either.
        if (position == null) {
            return;
        }

        // The end icon changes only when a path is given and the image loads. Otherwise the
        // existing icon is kept.
        if (!TextUtils.isEmpty(imagePath)) {
            Bitmap bitmap = AjxFileUtils.getImage(mAjxContext, imagePath);
            if (bitmap != null) {
                BitmapDescriptor iconDescriptor = BitmapDescriptorFactory
                        .fromBitmap(bitmap);
                mDriverRouteManager.getEndMarker().setIcon(iconDescriptor);
            }
        }
        // onOrderCreate re-applies the points only when the order property's state is 0, and
        // otherwise only sets the order. The current SDK state (0 if none yet) is then re-applied.
        mEndPosition = new Poi(null, position, null);
        onOrderCreate();
        mDriverRouteManager.setOrderState(mSdkOrderState);
    }

    public unnamed.DriverRouteManager getDriverRouteManager() {
        return mDriverRouteManager;
    }

    /**
     * Returns the Ajx code such as 65000, not the SDK state 1 to 4.
     */
    public int getOrderState() {
        return mOrderState;
    }

    /**
     * Releases the inner manager's drawer, trace client, thread, handler, locator and engine, then
     * detaches the callbacks and listeners registered by this class.
     */
    public void destroy() {
        if (mDriverRouteManager != null) {
            unnamed.DriverRouteManager routeManager = mDriverRouteManager;
            try {
                // The route drawer is destroyed only when the map is also present.
                if (routeManager.aMap != null && routeManager.routeDrawer != null) {
                    routeManager.routeDrawer.destroy();
                    routeManager.routeDrawer = null;
                }
                if (routeManager.traceClient != null) {
                    routeManager.traceClient.release();
                }
                if (routeManager.userInfos != null) {
                    routeManager.userInfos.clear();
                }
                if (routeManager.routeThread != null) {
                    routeManager.routeThread.quit();
                    routeManager.routeThread = null;
                }
                if (routeManager.routeHandler != null) {
                    routeManager.routeHandler.removeCallbacksAndMessages(null);
                    routeManager.routeHandler = null;
                }
                if (routeManager.naviEventForwarder != null) {
                    routeManager.naviEventForwarder.release();
                }
                if (routeManager.locator != null) {
                    routeManager.locator.destroy();
                    routeManager.locator = null;
                }
                if (routeManager.naviEngine != null) {
                    routeManager.naviEngine.destroy();
                    routeManager.naviEngine = null;
                }
                // Removes this order's entry from the "amap_sctx_config" store and clears the
                // static instance, so no other code keeps the torn-down manager.
                PrefsStore.remove(routeManager.context, "amap_sctx_config", routeManager.orderId);
                unnamed.DriverRouteManager.instance = null;
                routeManager.listener = null;
                routeManager.context = null;
            } catch (Throwable e) {
                ErrorReporter.report(e, routeManager.getClass().getSimpleName(), "destroy");
            }
        }
        // This outer cleanup runs even when the inner manager is null.
        if (mAMapNavi != null) {
            mAMapNavi.removeParallelRoadListener(mParallelRoadListener);
        }
        mNaviParallelRoadCallback = null;
        mOrderStatusJsFunctionCallback = null;
        // Passing null detaches the JS callback from the navigation info callback.
        mNaviInfoCallback.init(null);
        stopCountdown();

        //清空网络监听
        NetworkReachability.removeNetworkChangeListener(mNetworkChangeListener);
    }

    /**
     * Builds a "lng,lat;lng,lat" string from the current navigation path, with each value rounded
     * half-up to 7 decimals. For example, 116.39748123 becomes 116.3974812, and two points give
     * "116.3974812,39.9087295;116.4,39.91".
     */
    private void uploadRouteByLog() {
        if (mAMapNavi != null) {
            List<NaviLatLng> latLngList = mAMapNavi.getNaviPath().getCoordList();
            JSONObject jsonObject = new JSONObject();
            StringBuilder builder = new StringBuilder();
            try {
                for (NaviLatLng latLng : latLngList) {
                    // new BigDecimal(double) takes the exact binary value, so rounding is applied
                    // to that value rather than to its printed form.
                    double longitude = new BigDecimal(latLng.getLongitude()).
                            setScale(7, BigDecimal.ROUND_HALF_UP).doubleValue();
                    double latitude = new BigDecimal(latLng.getLatitude()).
                            setScale(7, BigDecimal.ROUND_HALF_UP).doubleValue();
                    // A separator is added only before the second and later points, so the string
                    // has no leading ";".
                    if (builder.length() == 0) {
                        builder.append(longitude);
                        builder.append(",");
                        builder.append(latitude);
                    } else {
                        builder.append(";");
                        builder.append(longitude);
                        builder.append(",");
                        builder.append(latitude);
                    }
                }
                jsonObject.put("orderId", getOrderId());
                jsonObject.put("orderState", getOrderState());
                jsonObject.put("routePath", builder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The event is logged even if filling the JSON failed, carrying whatever fields were
            // set before the exception.
            Ajx3ActionLogUtil.actionEventOnline("open_sdk_route", "navipath", jsonObject);

        }
    }
}
