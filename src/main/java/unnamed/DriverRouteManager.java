/*
 * Runs the driver side of a tracked trip: it has the navigation engine calculate routes, keeps the
 * current route, traffic, position and remaining distance and time in a RouteStore, draws them
 * with a RouteOverlay and sends them to the server through a TraceUploader. Device fixes arrive in
 * locationCallback and engine events arrive in NaviListener; both mostly post numbered messages to
 * a HandlerThread, whose handler redraws, recalculates and uploads in sequence. Server replies
 * reach NaviListener.onResult and may replace way points, the pickup or destination point, or the
 * whole route. setOrder supplies the order id, and updateTrack uploads nothing while that id is
 * empty or orderState is 0. setOrderState then moves the trip through states 1 to 4.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.amap.api.col.trace.ErrorReporter;
import com.amap.api.col.trace.DebugLogFile;
import com.amap.api.col.trace.NaviPathDetail;
import com.amap.api.col.trace.RouteStore;
import com.amap.api.col.trace.TrafficSpan;
import com.amap.api.col.trace.CarpoolUserInfo;
import com.amap.api.col.trace.RouteWayPoint;
import com.amap.api.col.trace.ExtraInfo;
import com.amap.api.col.trace.NaviEventListener;
import com.amap.api.col.trace.NaviEventRelay;
import com.amap.api.col.trace.NaviRouteUtil;
import com.amap.api.col.trace.WayPointManager;
import com.amap.api.col.trace.DeviceLocator;
import com.amap.api.col.trace.RouteOverlay;
import com.amap.api.col.trace.RouteFocusListener;
import com.amap.api.col.trace.TraceUploader;
import com.amap.api.col.trace.OrderSnapshotUpload;
import com.amap.api.col.trace.OrderSnapshot;
import com.amap.api.col.trace.PushJsonBuilder;
import com.amap.api.col.trace.RouteSelectInfo;
import com.amap.api.col.trace.PushTaskConfig;
import com.amap.api.col.trace.RouteRestoreData;
import com.amap.api.col.trace.RouteIdInfo;
import com.amap.api.col.trace.RouteHolder;
import com.amap.api.col.trace.TrackOrderInfo;
import com.amap.api.col.trace.TraceQueryResult;
import com.amap.api.col.trace.UserInfoQueryParam;
import com.amap.api.col.trace.UserInfoData;
import com.amap.api.col.trace.PushDataInfo;
import com.amap.api.col.trace.DebugLog;
import com.amap.api.col.trace.MessageFactory;
import com.amap.api.col.trace.PrefsStore;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPath;
import com.amap.api.navi.model.NaviPoi;
import com.amap.sctx.NaviPathInfo;
import com.amap.sctx.SCTXRelayOrderInfo;
import com.amap.sctx.UserInfo;
import com.amap.sctx.WayPointInfo;
import com.amap.sctx.trace.SCTXTraceLocation;
import com.amap.sctx.trace.SCTXTraceResult;
import com.amap.sctx.ui.SCTXInfoWindow;
import com.autonavi.amap.mapcore.Inner_3dMap_location;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A single object holds all order and route state in plain fields that are read and written by the
 * listener callbacks and by the route update thread.
 */
public final class DriverRouteManager {
    public static DriverRouteManager instance;

    /**
     * Ids of the paths from the last successful calculation, as passed back to
     * listener.onCalculateRouteSuccess.
     */
    int[] routeIds;
    public AMapNavi naviEngine;
    public DeviceLocator locator;
    public Context context;
    public HandlerThread routeThread;
    public Handler routeHandler;
    public AMap aMap;
    public RouteOverlay routeDrawer;
    public Poi startPoi;
    public Poi endPoi;
    /**
     * Never null once the constructor has run, because a default BitmapResources replaces a null
     * argument; supplies the intervals, the feature flags and the info window adapter.
     */
    public BitmapResources config;
    /**
     * Last position reported by the navigation engine; it becomes arrivePosition when arrival is
     * reported.
     */
    LatLng currentLocation;
    public NaviEventRelay naviEventForwarder;
    RouteStore routeStore;
    private LatLng startPoint;
    public RouteListener listener;
    public WayPointManager wayPointManager;
    /**
     * Remaining distance and time of the whole trip. The info window shows remainTime divided by
     * 60, and for orderType 1 updateRouteStep replaces both values with the first way point's
     * figures.
     */
    int remainDistance;
    int remainTime;
    public TraceUploader traceClient;
    public String orderId;
    /**
     * Kept so that drawRoutes can pass its routeId when it queries the trace already driven.
     */
    PassengerRouteInfo orderParams;
    /**
     * Where arrival was reported. In states 1 and 3, a later fix that NaviRouteUtil.isAwayFrom
     * judges beyond defaultDistance from this point triggers a recalculation.
     */
    LatLng arrivePosition;
    /**
     * Set by drawRoutes and onFocusRoute. uploadPosition uploads every 3000 ms during the 60000 ms
     * after it, and every requestInterval ms after that.
     */
    long lastRouteUpdateTime;
    /**
     * Baseline for the elapsed time passed to onRouteStatusChange. drawRoutes resets it only while
     * routeChanged is false.
     */
    long lastNaviInfoTime;
    NaviListener naviListener;
    RouteWayPoint currentWayPoint;
    /**
     * First way point reached since the last recalculation. For orderType 1, onLocationChange
     * measures the distance from it to detect that the driver has left the way point.
     */
    RouteWayPoint passedWayPoint;
    SCTXInfoWindow driveInfoWindow;
    /**
     * Milliseconds between position uploads outside the fast window, and the minimum gap that
     * message 1007 keeps after the last position upload. A positive config value replaces the
     * 10000 default. onResult raises it to 60000 after ten failed uploads in a row.
     */
    int requestInterval = 10000;
    private int uploadInterval = 2000;
    /**
     * Latest device fix, stored even while no order is active, so that sendOrderInfo snapshots
     * always carry a position.
     */
    LatLng lastLocation = null;
    /**
     * Timestamp of the last POI push that was applied; handlePoiUpdate drops pushes that are not
     * newer.
     */
    private long lastPoiUpdateTime;
    public List<CarpoolUserInfo> userInfos = new ArrayList<CarpoolUserInfo>();
    /**
     * Trip state set by setOrderState. 0 disables uploads. In 1 the route leads to startPoi with
     * the PICKUP type, in 3 it leads to endPoi with the TRANSPORT type, and 4 stops location and
     * navigation.
     */
    public int orderState = 0;
    /**
     * Copied from the state field of the order. 0 routes to startPoi or endPoi and uploads way
     * points as extra info. 1 always routes to endPoi through the way points and uploads the
     * encoded userInfos.
     */
    int orderType = 0;
    public boolean pushRouteChecked = false;
    private int sequenceNo = 0;
    /**
     * Count of consecutive failed 20002 replies; onResult resets it on success or when it reaches
     * 10.
     */
    int retryCount = 0;
    /**
     * Time of the last accepted position in uploadPosition, also set after a 20002 reply. The next
     * position is accepted only once the current interval has passed since this time.
     */
    long lastUploadTime = 0;
    /**
     * Time of the last successful upload that carried the route. Route-only uploads (1003) wait at
     * least 1000 ms after it, and traffic uploads (1007) wait requestInterval ms after it.
     */
    long lastPositionTime = 0;
    /**
     * Time of the last raw fix passed to traceClient.uploadLocation; it throttles that path to
     * config.locationInterval.
     */
    long lastNotifyTime = 0;
    /**
     * Set by the arrival callbacks and cleared by drawRoutes. While set, position uploads use the
     * 3000 ms interval, and moving away from arrivePosition can trigger a recalculation.
     */
    boolean isArrived = false;
    /**
     * Set on an engine reroute and cleared when state 1 or 3 is set. While set, drawRoutes keeps
     * the old lastNaviInfoTime.
     */
    boolean routeChanged = false;
    /**
     * Cleared whenever drawRoutes stores a new path, so the next 1001 upload carries the route as
     * well as the position. Set again after that upload succeeds.
     */
    boolean positionUploaded = false;
    public AMap.InfoWindowAdapter infoWindowAdapter = null;
    /**
     * Passed to calculateDriveRoute and to the navigation page. A negative value makes
     * calculateRoute return without calculating.
     */
    private int routeStrategy = 10;
    public int errorCount = 0;

    /**
     * Distance threshold passed to NaviRouteUtil.isAwayFrom when arrival has been reported.
     */
    private int defaultDistance = 200;
    /**
     * Passed to naviEngine.startNavi.
     */
    public int naviMode = 1;

    /**
     * When set, raw device fixes in state 3 also go to traceClient.uploadLocation.
     */
    boolean isUploadDriverPosition = false;
    /**
     * Turned off by message 1013 and on again by 1014. onLocationChange sends both, so locator
     * fixes are not uploaded during the 30 s after each navigation fix.
     */
    boolean isUploadEnabled = true;
    private long lastRouteTime;
    /**
     * Set when a pushed pickup or destination point is applied. It becomes isPoiChanged only after
     * the next calculateRoute call succeeds.
     */
    private boolean hasPendingPoi;
    /**
     * While set, uploads include the start and end points, and drawRoutes moves the start and end
     * markers.
     */
    boolean isPoiChanged = false;
    public boolean isMultipleRouteMode =true;

    boolean isCarpool = false;
    private boolean hasOrder = false;
    boolean isPushConnected = false;
    String routeId = null;
    /**
     * Distance from passedWayPoint beyond which, for orderType 1, the way point is marked not
     * arrived and the route is recalculated.
     */
    float arriveDistance = 100;
    private boolean isCarHailingEnabled = true;
    /**
     * When positive, getStoredUploadTime returns it in place of the stored trip start time.
     */
    private long fixedUploadTime;
    /**
     * Set when message 1009 stores a relay order. The next successful upload sends the relay order
     * with isFirst set to 1 and then clears this flag.
     */
    boolean relayOrderSent = false;

    /**
     * Selects server-side route handling: state 3 asks the server (1012) instead of calculating,
     * and onUpdateBackupPath uploads backup paths only while this is set.
     */
    public boolean isPushEnabled = false;
    /**
     * Result of listener.onSelectRoute. While true, drawRoutes returns at once and
     * onCalculateRouteSuccess does not start navigation.
     */
    boolean routeSelectPending = false;

    /**
     * Receives device location fixes. Each fix updates lastLocation; with an active order,
     * accurate fixes may upload the position or trigger a recalculation after arrival, and in
     * state 3 fixes may also go to the trace uploader.
     */
    private DeviceLocator.Listener locationCallback = new DeviceLocator.Listener() {
        @Override
        public void onLocation(Inner_3dMap_location location) {
            if (location == null) {
                return;
            }
            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
            DriverRouteManager.this.lastLocation = position;
            if (orderState == 0) {
                return;
            }

            // A fix with accuracy of 50 or more still updates lastLocation and may reach the trace
            // uploader below, but it is never uploaded as the driver position and never starts a
            // recalculation.
            if (location.getAccuracy() < 50.0F) {
                // Before arrival in states 1 and 3, NaviListener.onLocationChange uploads the
                // position, so this path uploads only in other states or after arrival. It also
                // pauses while message 1013 has cleared isUploadEnabled.
                if ((DriverRouteManager.this.isUploadEnabled)
                        && (((DriverRouteManager.this.orderState != 1 && DriverRouteManager.this.orderState != 3) || DriverRouteManager.this.isArrived))) {
                    DriverRouteManager.this.uploadPosition(location.getBearing(), position);
                }

                // After arrival in state 1 or 3, the route is recalculated with the start point in
                // 100 ms when NaviRouteUtil.isAwayFrom returns true for this fix, the arrival position and defaultDistance.
                if ((DriverRouteManager.this.isArrived) && (DriverRouteManager.this.orderState == 1 || DriverRouteManager.this.orderState == 3)) {
                    if (NaviRouteUtil.isAwayFrom(position, location.getLocationType(), DriverRouteManager.this.arrivePosition, defaultDistance)) {
                        DriverRouteManager.this.sendMessageDelayed(1005, 100L);
                    }
                }
            }

            if(isUploadDriverPosition){
                if(traceClient != null && orderState==3){
                    // When config is null the fixes are spaced at least 5000 ms apart. For
                    // example, with an interval of 5000, a fix arriving 3000 ms after the last
                    // sent one is skipped.
                    long locationInterval = config !=null ? config.locationInterval : 5000;
                    long currentTime = System.currentTimeMillis();
                    if(currentTime-lastNotifyTime>=locationInterval){
                        traceClient.uploadLocation(location);
                        lastNotifyTime = currentTime;
                    }
                }
            }

        }
    };

    /**
     * Builds the engine, way point manager, route store, uploader and route thread, applies the
     * intervals from config, installs the info window adapter and starts device location. Any
     * throwable is reported, and the fields after the step that failed are left null.
     */
    public DriverRouteManager(Context context, AMap aMap, BitmapResources config) {
        if (DebugLog.enabled) {
            DebugLog.log("DriverRouteManager  init begin");
        }
        this.aMap = aMap;
        if (config == null) {
            this.config = new BitmapResources();
        } else {
            this.config = config;
        }
        if (context != null) {
            // Only the application context is kept. When context is null, this.context stays null.
            this.context = context.getApplicationContext();
        }
        try {
            naviListener = new NaviListener();
            // The engine comes from AMapNavi.getInstance, so the multiple route setting is applied
            // to that shared engine.
            naviEngine = AMapNavi.getInstance(this.context);
            naviEngine.setMultipleRouteNaviMode(isMultipleRouteMode);
            naviEventForwarder = new NaviEventRelay(naviEngine, naviListener);
            wayPointManager = new WayPointManager(null);
            routeStore = new RouteStore();
            traceClient = new TraceUploader(this.context);
            // Server replies and push events reach naviListener.onResult and its other
            // TraceCallback methods.
            traceClient.setCallback(naviListener);
            try {
                // The route thread runs every numbered message one after another, so uploads,
                // redraws and recalculations never run in parallel with each other.
                routeThread = new HandlerThread("RouteUpdateThread");
                routeThread.start();
                // Messages handled on the route update thread.
                routeHandler = new Handler(routeThread.getLooper()) {
                    @Override
                    public void handleMessage(Message message) {
                        try {
                            switch (message.what) {
                                // 1001 uploads the position, adding the route when it has not been
                                // sent since the last redraw. 1003 uploads the route and traffic.
                                case 1001:
                                    updateTrack(true, false);
                                    return;
                                case 1003:
                                    updateTrack(false, true);
                                    return;
                                // 1004 rebuilds and redraws the route after the engine reports a
                                // new path.
                                case 1004:
                                    drawRoutes();
                                    return;
                                // 1005 recalculates with the start point when one is set. 1008
                                // recalculates without a start point.
                                case 1005:
                                    calculateRoute(true);
                                    return;
                                case 1007: {
                                    // Traffic upload is throttled against the last position
                                    // upload. For example, with requestInterval 10000 and 4000 ms
                                    // elapsed, 1007 is posted again with a 6000 ms delay and the
                                    // pending 1001 is dropped, so one later upload carries both.
                                    long elapsed = System.currentTimeMillis() - lastPositionTime;
                                    if (elapsed < requestInterval && routeHandler != null) {
                                        routeHandler.removeMessages(1001);
                                        DriverRouteManager.this.sendMessageDelayed(1007, requestInterval - elapsed);
                                        return;
                                    }
                                    updateTrack(true, true);
                                    return;
                                }
                                case 1008:
                                    calculateRoute(false);
                                    return;
                                case 1009: {
                                    SCTXRelayOrderInfo relayOrderInfo = (SCTXRelayOrderInfo) message.obj;
                                    // Stores the relay order and uploads right away.
                                    // relayOrderSent marks it so that the upload sets trackInfo.isFirst.
                                    if (routeStore != null) {
                                        routeStore.setRelayOrder(relayOrderInfo);
                                        relayOrderSent = true;
                                        DriverRouteManager.this.sendMessageDelayed(1001, 0L);
                                    }
                                    return;
                                }
                                case 1010: {
                                    // 1010 uploads an order snapshot built by sendOrderInfo.
                                    OrderSnapshot snapshot = (OrderSnapshot) message.obj;
                                    if (traceClient != null) {
                                        OrderSnapshotUpload orderInfo = new OrderSnapshotUpload(snapshot);
                                        traceClient.uploadTrackAsync(orderInfo);
                                    }
                                    return;
                                }
                                case 1011: {
                                    // 1011 polls the passengers' information, and only until the
                                    // order passes state 2.
                                    if (traceClient != null && orderState <= 2) {
                                        UserInfoQueryParam query = new UserInfoQueryParam(orderId);
                                        traceClient.calculateRouteForSelect(query);
                                    }
                                    return;
                                }
                                case 1012:
                                    if (traceClient != null) {
                                        // 1012 asks the server side for route data for the order,
                                        // instead of calculating locally.
                                        traceClient.sendCustomData(orderId);
                                        return;
                                    }
                                    break;
                                case 1013:
                                    // 1013 and 1014 switch device-fix position uploads off and on.
                                    isUploadEnabled = false;
                                    return;
                                case 1014:
                                    isUploadEnabled = true;
                                    break;
                                default:
                                    break;
                            }
                        } catch (Throwable e) {
                            // Any throwable is printed and swallowed, so a failing message does
                            // not stop the looper from handling later ones.
                            e.printStackTrace();
                        }
                    }
                };
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // A requestInterval of zero or less in config keeps the 10000 ms default.
            // uploadInterval is copied as it is.
            if (this.config != null && this.config.requestInterval > 0) {
                requestInterval = this.config.requestInterval;
            }
            if (this.config != null) {
                uploadInterval = this.config.uploadInterval;
            }
            DebugLog.logFile = DebugLogFile.getLogDir() + "/sctx_driver.txt";
            if (this.aMap != null) {
                // Without a custom adapter, naviListener.getInfoWindow supplies the SCTXInfoWindow
                // that onNaviInfoUpdate fills.
                if (this.config != null && this.config.infoWindowAdapter != null) {
                    this.aMap.setInfoWindowAdapter(this.config.infoWindowAdapter);
                } else {
                    this.aMap.setInfoWindowAdapter(naviListener);
                }
            }
            try {
                // Clears the four strategy flags in the NAVI_STRATEGY preferences. A failure here
                // is ignored and does not stop the setup.
                SharedPreferences.Editor editor = this.context.getSharedPreferences("NAVI_STRATEGY", 0).edit();
                editor.putBoolean("NAVI_STRATEGY_TAB1", false);
                editor.putBoolean("NAVI_STRATEGY_TAB2", false);
                editor.putBoolean("NAVI_STRATEGY_TAB3", false);
                editor.putBoolean("NAVI_STRATEGY_TAB4", false);
                editor.apply();
            } catch (Throwable e) {
                // Ignored.
            }
            if (DebugLog.enabled) {
                DebugLog.log("DriverRouteManager  init finish");
            }
            // Location starts last, after the engine, the store and the handler exist, which
            // locationCallback and uploadPosition use.
            initLocation();
        } catch (Throwable e) {
            try {
                ErrorReporter.report(e, getClass().getSimpleName(), "init");
                if (DebugLog.enabled) {
                    DebugLog.log("DriverRouteManager  init error: " + e.getMessage());
                }
            } catch (Throwable e2) {
                ErrorReporter.report(e2, getClass().getSimpleName(), "DriverRouteManager");
            }
        }
    }

    /**
     * Runs on the route thread for message 1004. It copies the engine's current path into
     * RouteStore (points, traffic, tolls, lights, way point indexes and remaining figures),
     * optionally prepends the trace already driven, draws everything through the overlay, and then
     * posts 1003 so the new route is uploaded.
     */
    private void drawRoutes() {
        if (routeSelectPending) {
            return;
        }
        // A path id equal to the stored one means this path is already stored and drawn. Returning
        // here also skips the 1003 upload at the end.
        if (routeStore != null && naviEngine != null) {
            AMapNaviPath currentPath = naviEngine.getNaviPath();
            if (currentPath != null && routeStore.getPathId() == currentPath.getPathid()) {
                return;
            }
        }
        try {
            if (routeStore == null) {
                routeStore = new RouteStore();
            }
            if (routeDrawer != null) {
                routeDrawer.clearRoute();
            }
            // Any new path means the driver has not arrived on it yet.
            isArrived = false;
            AMapNaviPath naviPath = naviEngine.getNaviPath();
            if (naviPath != null) {
                // Makes the next position upload carry the new route as well.
                positionUploaded = false;
                long currentTime = System.currentTimeMillis();
                ArrayList<TrafficSpan> trafficItemList = new ArrayList<>();
                List<LatLng> coords = new ArrayList<>();
                // Fills coords with the path's points and trafficItemList with its traffic spans.
                NaviRouteUtil.readPath(naviPath, coords, trafficItemList);
                if (DebugLog.enabled) {
                    DebugLog.log("DriverRouteManager  onRouteUpdate routeid:" + naviPath.getPathid());
                }
                // Clearing first ensures that a failed or skipped trace query leaves no trace from
                // the previous route.
                routeStore.setPassedPoints(null);
                // Prepend the already driven trace while heading to the destination.
                if (orderState == 3 && config.showPassedTrace && orderParams != null) {
                    try {
                        // Asks the server for the trace driven between the trip start time from
                        // getStoredUploadTime and now.
                        TraceQueryResult traceResponse = MessageFactory.queryPassedTrack(context, orderId, orderParams.routeId, getStoredUploadTime(), currentTime);
                        if (traceResponse != null) {
                            SCTXTraceResult traceResult = traceResponse.traceResult;
                            if (traceResult != null && traceResult.tracks != null && traceResult.tracks.size() > 0) {
                                List<SCTXTraceLocation> tracePoints = traceResult.tracks.get(0).getPoints();
                                if (tracePoints != null && tracePoints.size() > 0) {
                                    List<LatLng> passedPoints = MessageFactory.toLatLngList(tracePoints);
                                    NaviLatLng first = naviPath.getCoordList().get(0);
                                    NaviLatLng second = naviPath.getCoordList().get(1);
                                    LatLng routeStart = new LatLng(first.getLatitude(), first.getLongitude());
                                    // Finds the trace point nearest the route start, using the
                                    // route's first bearing and the tolerance 2.0, so the drawn
                                    // trace ends where the new route begins.
                                    Pair pair = SpatialRelationUtil.calShortestDistancePoint(passedPoints, routeStart,
                                            MessageFactory.calculateBearing(routeStart, new LatLng(second.getLatitude(), second.getLongitude())), 2.0);
                                    if (pair != null) {
                                        // Keeps the trace up to the nearest point. For example,
                                        // index 7 of 20 points gives end 8 and keeps points 0 to
                                        // 7; index 19 is capped at end 19 and drops the last
                                        // point. Without a match the whole trace is kept.
                                        int end = Math.min(((Integer) pair.first) + 1, passedPoints.size() - 1);
                                        routeStore.setPassedPoints(passedPoints.subList(0, end));
                                    } else {
                                        routeStore.setPassedPoints(passedPoints);
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                routeStore.setPoints(coords);
                routeStore.setPathId(naviPath.getPathid());
                routeStore.setTraffic(trafficItemList);
                routeStore.setTollCost(naviPath.getTollCost());
                // A path without a light list counts zero traffic lights.
                routeStore.setTrafficLightCount(naviPath.getLightList() == null ? 0 : naviPath.getLightList().size());
                if (DebugLog.enabled) {
                    DebugLog.log("DriverRouteManager  drawRoutes coords size:" + coords.size());
                }
                List<RouteWayPoint> wayPoints = wayPointManager != null ? wayPointManager.getWayPoints() : null;
                if (wayPoints.size() > 0) {
                    routeStore.setPaths(new ArrayList<NaviPathDetail>());
                }
                // Way point indexes come from the engine's path, or from calcWayPointIndexes when
                // the engine gives none.
                if (orderType == 1 || wayPoints != null && wayPoints.size() > 0) {
                    try {
                        int lastIndex = coords.size() - 1;
                        int[] wayPointIndex = naviPath.getWayPointIndex();
                        if (wayPointIndex == null) {
                            wayPointIndex = calcWayPointIndexes();
                        }
                        if (currentWayPoint != null) {
                            // currentWayPoint, when set, is placed at the route's last point with
                            // the whole path length and time.
                            currentWayPoint.setIndex(lastIndex);
                            currentWayPoint.setDistance(naviPath.getAllLength());
                            currentWayPoint.setTime(naviPath.getAllTime());
                        }
                        if (wayPointManager != null) {
                            wayPointManager.setIndexes(naviPath, wayPointIndex);
                        }
                        AMapNaviStep step = naviPath.getSteps().get(0);
                        // Seeds the remaining figures per way point from the first step, before
                        // any onNaviInfoUpdate arrives.
                        updateRouteStep(0, step.getTime(), step.getLength());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                routeStore.setDataVersion(naviPath.getDataVersion());
                // updateTrack returns early while routeStore.getPosition() is null, so a new route seeds the
                // position with its first point and a bearing toward its second point. This needs
                // at least two coordinates.
                if (routeStore.getPosition() == null && coords.size() > 1) {
                    routeStore.setPosition(coords.get(0));
                    routeStore.setBearing(MessageFactory.calculateBearing(coords.get(0), coords.get(1)));
                }
                // In state 2 of a carpool, the remaining figures and the status callback are left
                // as they are. Only orderType 0 takes the totals from the whole path here.
                if (orderState != 2 || !isCarpool) {
                    if (orderType == 0) {
                        remainDistance = naviPath.getAllLength();
                        remainTime = naviPath.getAllTime();
                        routeStore.setRemainingDistance(remainDistance);
                        routeStore.setRemainingTime(remainTime);
                    }
                    if (listener != null) {
                        // Reports a fresh route, with zero distance and zero time driven so far.
                        listener.onRouteStatusChange(0.0F, 0L, remainDistance, remainTime);
                    }
                }
                if (aMap != null) {
                    // The overlay is created on the first draw, with the start and end markers at
                    // the current POI coordinates.
                    if (routeDrawer == null) {
                        LatLng startLatLng = startPoi != null ? startPoi.getCoordinate() : null;
                        LatLng endLatLng = endPoi != null ? endPoi.getCoordinate() : null;
                        routeDrawer = new RouteOverlay(context, aMap, config, startLatLng, endLatLng, naviListener, true);
                    }
                    routeDrawer.drawRoute(routeStore, true, isCarpool, isArrived);
                    if (DebugLog.enabled) {
                        DebugLogFile.write(DebugLog.logFile, "drawRoute " + orderState + " isRouteUpdate true", true);
                    }
                    if (DebugLog.enabled) {
                        DebugLog.log("DriverRouteManager  drawRoutes coords finish");
                    }
                    if (wayPointManager != null) {
                        routeDrawer.drawWayPoints(wayPointManager.getWayPoints());
                    }
                    // Shows the car marker's info window, whose content comes from the installed
                    // adapter.
                    BasePointOverlay overlay = routeDrawer.getCarMarker();
                    if (overlay != null) {
                        overlay.showInfoWindow();
                    }
                }
            }
        } catch (Throwable e) {
            // A failure while building or drawing is reported; the code below still runs, so the
            // timestamps advance and 1003 is posted.
            e.printStackTrace();
            ErrorReporter.report(e, getClass().getSimpleName(), "drawRoutes");
            if (DebugLog.enabled) {
                DebugLog.log("DriverRouteManager  drawRoutes error :" + e.getMessage());
            }
        }
        // Moves the start and end markers after a pushed POI change has been applied.
        if (isPoiChanged && routeDrawer != null) {
            LatLng startLatLng = startPoi != null ? startPoi.getCoordinate() : null;
            LatLng endLatLng = endPoi != null ? endPoi.getCoordinate() : null;
            routeDrawer.setStartPosition(startLatLng);
            routeDrawer.setEndPosition(endLatLng);
        }
        // Opens the 60 s window of faster position uploads in uploadPosition. The elapsed time
        // passed to onRouteStatusChange restarts here only if no reroute has happened since state
        // 1 or 3 was set.
        lastRouteUpdateTime = System.currentTimeMillis();
        if (!routeChanged) {
            lastNaviInfoTime = lastRouteUpdateTime;
        }
        // The pending position-only upload is dropped in favour of one upload that carries the new
        // route and its traffic.
        if (routeHandler != null) {
            routeHandler.removeMessages(1001);
            sendMessageDelayed(1003, 0L);
        }
    }

    /**
     * Creates and starts the device locator only when none is running. State 4 drops the locator,
     * so a later setOrder call starts a new one.
     */
    private void initLocation(){
        if (locator == null) {
            locator = DeviceLocator.create(context);
            if (locator != null) {
                locator.addListener(locationCallback);
                locator.start();
            }
        }
    }

    public Marker getStartMarker() {
        if (routeDrawer != null) {
            return routeDrawer.getStartMarker();
        }
        return null;
    }

    public Marker getEndMarker() {
        if (routeDrawer != null) {
            return routeDrawer.getEndMarker();
        }
        return null;
    }

    public BasePointOverlay getRouteOverlay() {
        if (routeDrawer != null) {
            return routeDrawer.getCarMarker();
        }
        return null;
    }

    /**
     * Matches each carpool user's start and end to the nearest stored route point and writes those
     * indexes into that user's way point slots. Returns null when there are no way points; slots
     * of unmatched users stay 0. Each user's slot index must be below wayPointManager.getCount().
     */
    final int[] calcWayPointIndexes() {
        int numOfWayPoints = wayPointManager != null ? wayPointManager.getCount() : 0;
        if (numOfWayPoints==0) {
            return null;
        }
        int[] wayPointIndexes = new int[numOfWayPoints];
        for(UserInfo info : userInfos){
            Pair startMatch = SpatialRelationUtil.calShortestDistancePoint(this.routeStore.getPoints(), info.getStartPoint());
            Pair endMatch = SpatialRelationUtil.calShortestDistancePoint(this.routeStore.getPoints(), info.getEndPoint());
            if (startMatch == null || endMatch == null) {
                continue;
            }
            wayPointIndexes[info.getStartWayPointIndex()] = ((Integer)startMatch.first);
            wayPointIndexes[info.getEndWayPointIndex()] = ((Integer)endMatch.first);
        }
        return wayPointIndexes;
    }

    /**
     * Builds an order snapshot whose content depends on action: 0 adds start, end and way points,
     * 1 adds way points, 3 adds start and end, and 2 or any other value sends only the order
     * fields. It is posted as 1010 without removing earlier pending snapshots, so each one is
     * uploaded.
     */
    private void sendOrderInfo(int action){
        OrderSnapshot snapshot = new OrderSnapshot();
        snapshot.orderId = this.orderId;
        snapshot.orderType = this.orderType;
        snapshot.orderState = this.orderState;
        switch(action){
            case 0:
                snapshot.start = this.startPoi;
                snapshot.end = this.endPoi;
                snapshot.wayPoints = this.wayPointManager.getWayPoints();
                break;
            case 1:
                snapshot.wayPoints = this.wayPointManager.getWayPoints();
                break;
            case 2:
                break;
            case 3:
                snapshot.start = this.startPoi;
                snapshot.end = this.endPoi;
                break;
        }
        snapshot.position = lastLocation;
        snapshot.time = MessageFactory.currentTime();
        sendMessage(1010,0,snapshot,false);
    }


    final long getStoredUploadTime(){
        // A positive fixedUploadTime wins. After it comes the value stored per order, and a
        // non-positive stored value falls back to routeStore.getStartTime().
        if(fixedUploadTime > 0){
            return fixedUploadTime;
        }
        // Reads the start time stored under orderId, with routeStore's start time as the default.
        // Parsing through String.valueOf accepts the value whether it was stored as a number or as
        // text. A stored 0 falls through to routeStore.getStartTime().
        Object obj = PrefsStore.getValue(context, "amap_sctx_config", orderId, Long.valueOf(routeStore.getStartTime()));
        long val = Long.parseLong(String.valueOf(obj));
        if(val > 0){
            return val;
        }
        return routeStore.getStartTime();
    }

    /**
     * Builds one TrackOrderInfo from RouteStore and uploads it synchronously on the route thread.
     * updatePosition and updateTraffic come from the message: (true, false) for 1001, (false,
     * true) for 1003 and (true, true) for 1007. The route points go only when they are not yet
     * uploaded or the caller is a 1003.
     */
    final void updateTrack(boolean updatePosition,boolean updateTraffic){
        try{
            if(orderState == 0){
                return;
            }

            if (TextUtils.isEmpty(orderId) || "null".equals(orderId) || routeStore == null || routeStore.getPosition() == null) {
                return;
            }

            // Route uploads wait at least one second after the last successful one. For example,
            // 300 ms after it, 1003 is posted again with a 700 ms delay.
            if(!updatePosition){
                long timeDiff = System.currentTimeMillis() - lastPositionTime;
                if (timeDiff < 1000) {
                    sendMessageDelayed(1003,1000 - timeDiff);
                    return;
                }
            }

            // bNeedPosition is true for every 1003 call, and for 1001 or 1007 only until an upload
            // carrying the route succeeds after a redraw. Later position uploads then send just
            // the position and remaining figures.
            boolean bNeedPosition = !positionUploaded || !updatePosition;
            boolean bNeedRoute = true;
            TrackOrderInfo trackInfo = new TrackOrderInfo();
            trackInfo.orderId = orderId;
            trackInfo.orderStatus = orderState;

            // In state 2 of a carpool, the route is never sent.
            if(orderState == 2 && isCarpool){
                bNeedRoute = false;
            }

            if(bNeedPosition && bNeedRoute){
                trackInfo.pathId = String.valueOf(routeStore.getPathId());
                trackInfo.points = routeStore.getPoints();
                trackInfo.naviPaths = routeStore.getPaths();
                // A data version of 0 is sent as null.
                trackInfo.dataVersion = routeStore.getDataVersion()!=0 ? String.valueOf(routeStore.getDataVersion()) : null;

                if(DebugLog.enabled){
                    if(trackInfo != null && trackInfo.points != null){
                        StringBuilder sb = new StringBuilder();
                        for (LatLng item : trackInfo.points) {
                            sb.append(item.latitude);
                            sb.append(",");
                            sb.append(item.longitude);
                            sb.append(";");
                        }
                        DebugLogFile.write(DebugLog.logFile, "Route:" + sb.toString(), true);
                    }
                }

                if(DebugLog.enabled){
                    if (trackInfo != null && trackInfo.points != null) {
                        DebugLog.log("DriverRouteManager  uploadRoute point size:"+trackInfo.points.size());
                    }
                }
            }

            // Traffic goes with the route, or when the caller asks for it.
            if(bNeedPosition || updateTraffic){
                if(routeStore.getTraffic() != null && routeStore.getTraffic().size() > 0){
                    trackInfo.trafficStatus = MessageFactory.encodeTraffic(routeStore.getTraffic());
                }

                if(DebugLog.enabled){
                    if (trackInfo != null && trackInfo.trafficStatus != null) {
                        DebugLogFile.write(DebugLog.logFile, "Traffic:" + trackInfo.trafficStatus, true);
                    }
                }

                if(DebugLog.enabled){
                    if (trackInfo != null && trackInfo.trafficStatus != null) {
                        DebugLog.log("DriverRouteManager  uploadTraffic: " + trackInfo.trafficStatus);
                    }
                }
            }

            // orderType 1 sends the passengers' encoded information. Other types send way points,
            // plus start and end points while isPoiChanged is set.
            if(orderType == 1){
                if(userInfos != null && userInfos.size() >0){
                    trackInfo.userInfos = MessageFactory.encodeUserInfos(userInfos);

                    if(DebugLog.enabled){
                        if (trackInfo != null && trackInfo.userInfos != null) {
                            DebugLogFile.write(DebugLog.logFile, "userInfos:" + trackInfo.userInfos, true);
                        }
                    }
                }
            }else{
                List<RouteWayPoint> wayPoints = wayPointManager!=null ? wayPointManager.getWayPoints() : null;
                ExtraInfo tripPoints = new ExtraInfo();
                boolean hasWayPoints = wayPoints!=null && wayPoints.size()>0;

                if(hasWayPoints){
                    tripPoints.setWayPoints(wayPoints);
                }

                // Start and end go only after a POI change, and only alongside way points or the
                // route.
                if(isPoiChanged && (hasWayPoints || bNeedPosition)){
                    tripPoints.setStartPoint(startPoi!=null ? startPoi.getCoordinate() : null);
                    tripPoints.setEndPoint(endPoi!=null ? endPoi.getCoordinate() : null);
                }

                if(tripPoints.hasContent()){
                    trackInfo.userInfos = MessageFactory.encodeExtraInfo(tripPoints);
                    if(DebugLog.enabled){
                        DebugLog.log("upload userInfos:"+trackInfo.userInfos);
                    }
                }

            }

            // Every upload carries the position, bearing, remaining distance and time, tolls and
            // light count, whatever else is included.
            trackInfo.position = routeStore.getPosition();
            trackInfo.direction = routeStore.getBearing();
            trackInfo.mileage = sequenceNo;
            trackInfo.distance = routeStore.getRemainingDistance();
            trackInfo.duration = routeStore.getRemainingTime();
            trackInfo.tollCost = routeStore.getTollCost();
            trackInfo.trafficLightCount = routeStore.getTrafficLightCount();

            SCTXRelayOrderInfo relayOrderInfo = routeStore.getRelayOrder();
            boolean isSentRelayOrder = false;

            // A stored relay order is attached to every upload; isFirst is set only on the first
            // upload after message 1009.
            if(relayOrderInfo!=null){
                trackInfo.relayOrder = relayOrderInfo;
                isSentRelayOrder = true;
                if (relayOrderSent) {
                    trackInfo.isFirst = 1;
                }
            }

            RouteHolder rHolder = new RouteHolder(trackInfo);

            if (DebugLog.enabled) {
                String log = "upload driver position : "+ trackInfo.position.latitude + "," + trackInfo.position.longitude;
                DebugLogFile.write(DebugLog.logFile, log, true);
            }

            if (DebugLog.enabled && trackInfo != null && trackInfo.position != null) {
                DebugLog.log("DriverRouteManager  uploadPosition: "+trackInfo.position.toString());
            }

            // Only a successful upload that carried the route sets positionUploaded and
            // lastPositionTime, and only a successful one clears relayOrderSent. After a failure,
            // the next call sends the same parts again.
            boolean bSuccess = traceClient.uploadRouteTrack(rHolder);
            if(bSuccess){
                if(bNeedPosition){
                    positionUploaded = true;
                    lastPositionTime = System.currentTimeMillis();
                }

                if(isSentRelayOrder){
                    relayOrderSent = false;
                }
            }
        }catch (Throwable e){
            // Failures are reported and state is left unchanged, so a later message retries.
            ErrorReporter.report(e, this.getClass().getSimpleName(), "updateTrack");
        }
    }

    /**
     * Sends a status code both to the listener and to the server. The message text comes from
     * ResultMessages, and the server copy is a select-path trace with an empty route id and a
     * random UUID.
     */
    final void notifyError(int what) {
        String msg = ResultMessages.getMessage(what);
        if (listener != null) {
            try {
                listener.onError(what, msg);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (traceClient != null) {
            String sResult = PushJsonBuilder.buildSelectPathJson("", UUID.randomUUID().toString(), 0, what, msg);
            traceClient.sendSctxTraceAsync(sResult, 0);
        }
    }

    final boolean handleRouteUpdate(PushDataInfo pushData) {
        // pushData.startTime is a millisecond timestamp, and anything not newer than the last applied
        // route push is ignored. For example, with lastRouteTime at 1000 a push stamped 1000 is
        // dropped.
        long lTime = Long.parseLong(pushData.startTime);
        if (lTime <= lastRouteTime) {
            return false;
        }
        List<LatLng> list = pushData.wayPoints;

        // lastRouteTime advances even when the points turn out unchanged, so the same push is not
        // applied twice. With no wayPointManager, the method still returns true.
        if(wayPointManager != null){
            errorCount = 0;
            lastRouteTime = lTime;

            // No change when the pushed way points equal the current ones.
            if(MessageFactory.isSamePoints(list, wayPointManager.getPositions())){
                return false;
            }

            // Replaced way points are reported to the server as a snapshot with action 1.
            // Returning true makes onResult recalculate the route.
            wayPointManager.setWayPoints(list);
            sendOrderInfo(1);
        }

        if (listener != null) {
            try {
                listener.onError(1004, ResultMessages.getMessage(1004));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * One object serves as the engine listener, the route focus listener, the uploader callback
     * and the map info window adapter.
     */
    final class NaviListener implements NaviEventListener, RouteFocusListener, TraceUploader.TraceCallback, AMap.ImageInfoWindowAdapter {
        private NaviListener() {
        }

        // Route selected by id.
        @Override
        public void onSelectRouteId(int routeId) {
            if(DebugLog.enabled){
                DebugLog.log("DriverRouteManager  onSelectRouteId routeid:"+routeId);
            }
        }

        // Navigation path changed.
        @Override
        public void onChangeNaviPath(int routeId) {
            if(DebugLog.enabled){
                DebugLog.log("DriverRouteManager  onChangeNaviPath routeid:"+routeId);
            }
        }

        // Push data type received.
        @Override
        public void onDataType(String dataType) {
            if(DebugLog.enabled){
                DebugLog.log("Driver push dataType:"+dataType);
            }

            // With auto push enabled, the data type "0_3" schedules the passenger information poll
            // (1011) in 30 s.
            boolean bAutoPush = config != null ? config.autoPushEnabled : false;
            if (bAutoPush && "0_3".equals(dataType)) {
                sendMessageDelayed(1011, 30000);
            }
        }

        // Emulated navigation finished.
        @Override
        public void onEndEmulatorNavi() {
            try{
                // States 1 and 3 each map to a listener callback; in any other state arrival only
                // sets isArrived and arrivePosition. The arrival callback below follows the same
                // logic.
                isArrived = true;
                arrivePosition = currentLocation;
                if (DriverRouteManager.this.orderState == 1) {
                    if (listener != null) {
                        listener.onArrivePickUpPosition();
                    }
                    return;
                }

                if (DriverRouteManager.this.orderState == 3 && listener != null) {
                    listener.onArriveDestination();
                }
            }catch (Throwable e){
                ErrorReporter.report(e, this.getClass().getSimpleName(), "onEndEmulatorNavi");
            }
        }

        // Destination reached.
        @Override
        public void onArriveDestination() {
            try{
                isArrived = true;
                arrivePosition = currentLocation;
                if (DriverRouteManager.this.orderState == 1) {
                    if (listener != null) {
                        listener.onArrivePickUpPosition();
                    }
                    return;
                }

                if (DriverRouteManager.this.orderState == 3 && listener != null) {
                    listener.onArriveDestination();
                }
            }catch (Throwable e){
                ErrorReporter.report(e, this.getClass().getSimpleName(), "onArriveDestination");
            }
        }

        // Way point reached.
        @Override
        public void onArrivedWayPoint(int waypointSymbol) {
            if (wayPointManager != null) {
                // The manager supplies which way point was reached; a null result ends the call
                // without notifying the listener.
                RouteWayPoint wayPoint = wayPointManager.getNextWayPoint();
                if(wayPoint==null){
                    return;
                }
                try {
                    // Only the first way point reached since the last recalculation is kept;
                    // calculateRoute clears it.
                    if(DriverRouteManager.this.passedWayPoint==null){
                        DriverRouteManager.this.passedWayPoint = wayPoint;
                    }

                    // Only orderType 0 sets the flag with setArrived(true) on arrival.
                    if(orderType==0){
                        wayPoint.setArrived(true);
                    }
                    if (routeDrawer != null) {
                        routeDrawer.drawWayPoints(wayPointManager.getWayPoints());
                    }
                }catch(Throwable e){
                    e.printStackTrace();
                }

                if(listener != null){
                    listener.onArriveWayPoint(wayPoint);
                }
            }
        }

        // Route calculation failed.
        @Override
        public void onCalculateRouteFailure(int wid) {
            // Reports code 1001 with the engine error code appended and a closing bracket, then
            // calls onCalculateRouteFailure.
            DebugLog.trace("onCalculateRouteSuccess---->算路失败");

            if (DebugLog.enabled) {
                DebugLogFile.write(DebugLog.logFile, "onCalculateRouteSuccess---->算路失败,错误码" + wid, true);
            }

            if(DebugLog.enabled){
                DebugLog.log("DriverRouteManager  onCalculateRouteFailure errocode:"+wid);
            }
            if (listener != null) {
                try {
                    listener.onError(1001, ResultMessages.getMessage(1001) + wid + "]");
                    listener.onCalculateRouteFailure();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        // Route calculation succeeded.
        @Override
        public void onCalculateRouteSuccess(int[] ids) {
            try {
                DebugLog.trace("onCalculateRouteSuccess---->算路成功");

                if (DebugLog.enabled) {
                    DebugLogFile.write(DebugLog.logFile, "onCalculateRouteSuccess", true);
                    if (ids != null && ids.length > 0) {
                        boolean pathMissing = naviEngine.getNaviPaths().get(ids[0]) == null;
                        DebugLogFile.write(DebugLog.logFile, "AMapNaviPath is null ? " + pathMissing, true);
                    }
                }

                if(DebugLog.enabled){
                    DebugLog.log("DriverRouteManager  onCalculateRouteSuccess path size:"+(ids==null ? 0 : ids.length));
                }
                // Clearing the stored position makes drawRoutes seed it again from the new route's
                // first point.
                routeIds = ids;
                if (routeStore != null) {
                    routeStore.setPosition((LatLng) null);
                }

                List<NaviPathInfo> list = NaviRouteUtil.getPathInfos(naviEngine);
                if (listener != null) {
                    if(list != null){
                        // The listener decides whether the driver must pick a route. A single path
                        // never waits for a choice.
                        routeSelectPending = DriverRouteManager.this.listener.onSelectRoute(list);
                        if(list.size()==1){
                            routeSelectPending = false;
                        }
                    }
                    listener.onCalculateRouteSuccess(routeIds);
                }

                if(!routeSelectPending){
                    // In state 2 the route is calculated but navigation is not started.
                    if (DriverRouteManager.this.orderState == 2) {
                        return;
                    }
                    if (naviEngine != null) {
                        naviEngine.startNavi(naviMode);
                        if(DebugLog.enabled){
                            DebugLog.log("onCalculateRouteSuccess   ----  startNavi");
                        }
                    }
                }

            }catch (Throwable e){
                ErrorReporter.report(e, this.getClass().getSimpleName(), "onCalculateRouteSuccess");
            }
        }

        @Override
        public long getInfoWindowUpdateTime() {
            return 0L;
        }

        // Route focused by the user.
        @Override
        public void onFocusRoute(NaviPathDetail naviPath2) {
            // Selects the route the user focused, by its id, and starts navigation unless the
            // state is 2. Setting both timestamps restarts the fast upload window and makes the
            // next position upload wait 3 s.
            if(naviPath2 == null){
                return;
            }
            routeId = naviPath2.getRouteId();
            NaviRouteUtil.selectPath(naviEngine,routeId);

            if (DriverRouteManager.this.orderState == 2) {
                return;
            }

            if (naviEngine != null) {
                naviEngine.startNavi(naviMode);
                if(DebugLog.enabled){
                    DebugLog.log("onFocusRoute ---  startNavi");
                }

                lastRouteUpdateTime = System.currentTimeMillis();
                lastUploadTime = lastRouteUpdateTime;
            }
        }


        @Override
        public View getInfoContents(Marker infoWindow) {
            return null;
        }

        @Override
        public View getInfoWindow(Marker infoWidow) {
            // One SCTXInfoWindow is created on first use and returned for every marker;
            // onNaviInfoUpdate updates its figures.
            if(driveInfoWindow == null){
                driveInfoWindow = new SCTXInfoWindow(DriverRouteManager.this.context);
            }
            return driveInfoWindow;
        }

        // Navigation location update.
        @Override
        public void onLocationChange(AMapNaviLocation naviLocation) {
            // Handles navigation fixes: it stores currentLocation, passes it to uploadPosition,
            // and for orderType 1 checks whether the driver has left the way point last reached.
            try {
                if (DriverRouteManager.this.orderState == 0) {
                    return;
                }
                DriverRouteManager.this.currentLocation = new LatLng(naviLocation.getCoord().getLatitude(), naviLocation.getCoord().getLongitude());
                DriverRouteManager.this.uploadPosition(naviLocation.getBearing(), currentLocation);
                if(DriverRouteManager.this.orderType==1 && DriverRouteManager.this.wayPointManager!=null && DriverRouteManager.this.wayPointManager.getCount()>0 && DriverRouteManager.this.passedWayPoint!=null){
                    float distance = AMapUtils.calculateLineDistance(passedWayPoint.getPosition(), currentLocation);
                    // For example, 120 m from passedWayPoint with arriveDistance 100 marks it not
                    // arrived and recalculates without a start point in 100 ms. A way point no
                    // longer in the manager is simply forgotten.
                    if(distance >= arriveDistance){
                        if(DriverRouteManager.this.wayPointManager.contains(DriverRouteManager.this.passedWayPoint)){
                            DriverRouteManager.this.passedWayPoint.setArrived(false);
                            DriverRouteManager.this.sendMessageDelayed(1008,100);
                        }else{
                            DriverRouteManager.this.passedWayPoint = null;
                        }
                    }
                }

            }catch (Throwable e){
                e.printStackTrace();
            }

            // Each navigation fix switches device-fix uploads off now. Removing the pending 1014
            // first pushes re-enabling back, so those uploads resume only 30 s after the last
            // navigation fix.
            if(routeHandler!=null){
                routeHandler.removeMessages(1014);
                sendMessageDelayed(1013, 0L);
                routeHandler.sendEmptyMessageDelayed(1014, 30000);
            }

        }

        // Navigation info update.
        @Override
        public void onNaviInfoUpdate(NaviInfo naviInfo) {
            // Stores the engine's remaining path distance and time in the fields and in
            // RouteStore, updates the per-way-point figures, reports the status and refreshes the
            // car marker's info window.
            try {
                DriverRouteManager.this.remainDistance = naviInfo.getPathRetainDistance();
                DriverRouteManager.this.remainTime = naviInfo.getPathRetainTime();
                DriverRouteManager.this.routeStore.setRemainingDistance(remainDistance);
                DriverRouteManager.this.routeStore.setRemainingTime(remainTime);

                if(currentWayPoint != null){
                    currentWayPoint.setDistance(remainDistance);
                    currentWayPoint.setTime(remainTime);
                }

                if(wayPointManager != null && wayPointManager.getCount() > 0){
                    // Per-step remaining figures let WayPointManager compute each way point's
                    // remaining distance and time; for orderType 1 they then replace the trip
                    // totals.
                    int curStep = naviInfo.getCurStep();
                    int stepRemainTime = naviInfo.getCurStepRetainTime();
                    int stepRemainDistance = naviInfo.getCurStepRetainDistance();
                    updateRouteStep(curStep,stepRemainTime,stepRemainDistance);
                }

                if (listener != null) {
                    try {
                        // The second argument is the milliseconds since lastNaviInfoTime.
                        listener.onRouteStatusChange(naviInfo.getPathRetainDistance(), System.currentTimeMillis() - lastNaviInfoTime, DriverRouteManager.this.remainDistance, DriverRouteManager.this.remainTime);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                if (routeDrawer != null) {
                    if(driveInfoWindow!=null){
                        // Minutes are remainTime divided by 60 and truncated; for example, 150
                        // becomes 2.
                        driveInfoWindow.updateInfo(remainDistance, (long) (remainTime/60d),0);
                    }

                    BasePointOverlay  carOverlay = routeDrawer.getCarMarker();
                    if (carOverlay != null) {
                        carOverlay.showInfoWindow();
                    }
                }
            }catch (Throwable e){
                ErrorReporter.report(e, this.getClass().getSimpleName(), "onNaviInfoUpdate");
            }
        }

        @Override
        public void onBetterPathSearched(boolean noBetterPathFound) {
            // When the engine passes true, an alert with code 4001 is uploaded.
            if (noBetterPathFound) {
                if (traceClient != null) {
                    String sResult = PushJsonBuilder.buildAlertJson(UUID.randomUUID().toString(), 0, 4001, ResultMessages.getMessage(4001));
                    traceClient.uploadSctxTrace(sResult, 0);
                }
            }
        }

        // Route changed during navigation.
        @Override
        public void onRecalculateRoute() {
            // Stops drawRoutes from resetting lastNaviInfoTime until state 1 or 3 is set again.
            routeChanged = true;
        }

        // Traffic status update.
        @Override
        public void onTrafficStatusUpdate() {
            // Copies fresh traffic spans into RouteStore, uploads them through the throttled 1007
            // and redraws only the traffic. Without a map and overlay nothing is stored or
            // uploaded here.
            try {
                if(aMap != null && routeDrawer != null){
                    AMapNaviPath naviPath = naviEngine.getNaviPath();
                    ArrayList<TrafficSpan> trafficItemList = new ArrayList<>();
                    NaviRouteUtil.readPath(naviPath, new ArrayList<LatLng>(), trafficItemList);
                    if(trafficItemList.size() > 0){
                        if(DebugLog.enabled){
                            DebugLog.log("DriverRouteManager onTrafficStatusUpdate");
                        }
                        if(routeStore != null){
                            routeStore.setTraffic(trafficItemList);
                            routeHandler.removeMessages(1001);
                            sendMessageDelayed(1007,0);
                            if (routeDrawer != null) {
                                routeDrawer.drawTraffic(trafficItemList);
                            }
                        }
                    }
                }
            }catch (Throwable e){
                ErrorReporter.report(e, this.getClass().getSimpleName(), "onTrafficStatusUpdate");
            }
        }

        // Backup paths updated.
        @Override
        public void onUpdateBackupPath(NaviPath[] naviPaths) {
            // Handles backup paths only in state 3 with push enabled. A path with way points
            // clears the stored backup paths; otherwise they are converted and sent with the route
            // through 1003 after 201 ms.
            if(DebugLog.enabled){
                DebugLog.log("Driver updateBackupPath naviPaths:"+(naviPaths==null ? null : naviPaths.length));
            }
            if(orderState!=3 || !isPushEnabled){
                return;
            }

            if(routeHandler==null || routeStore==null){
                return;
            }
            AMapNaviPath naviPath = naviEngine.getNaviPath();
            if(naviPath==null){
                return;
            }
            List<NaviLatLng> points = naviPath.getWayPoint();
            if(points!=null && points.size()>0){
                routeStore.setPaths(new ArrayList<NaviPathDetail>());
                return;
            }

            List<NaviPathDetail> paths = NaviRouteUtil.toPathDetails(naviPath, naviPaths);
            routeStore.setPaths(paths);
            routeHandler.removeMessages(1001);
            sendMessageDelayed(1003,201);
        }

        // Navigation path updated.
        @Override
        public void onUpdateNaviPath() {
            if(DebugLog.enabled){
                DebugLog.log("Driver onUpdateNaviPath");
            }
            if(routeHandler!=null){
                // Pending uploads would carry the old route, so they are dropped. The redraw after
                // 200 ms posts 1003 itself.
                routeHandler.removeMessages(1003);
                routeHandler.removeMessages(1007);
                routeHandler.removeMessages(1001);
                sendMessageDelayed(1004,200);
            }
        }

        // Push server connected.
        @Override
        public void onConnected() {
            if(DebugLog.enabled){
                DebugLog.log("Driver onPushServerConnect ");
            }
            isPushConnected = true;
        }

        // Push server disconnected.
        @Override
        public void onDisconnected() {
            if(DebugLog.enabled){
                DebugLog.log("Driver onPushServerDisConnect ");
            }
            isPushConnected = false;
        }

        // Server response.
        @Override
        public void onResult(Object paramInfo, int type, int http_status, String message) {
            // Dispatches server replies by type: 20002 and 20007 upload results, 20004 pushed
            // changes, 20008 route selection, 20012 route id, 20013 route data and 20019 passenger
            // information.
            switch(type){
                case 20002:
                case 20007:
                    try {
                        // Each failed 20002 counts. On the tenth in a row the interval becomes
                        // 60000 ms, the counter resets and error 1000 is reported, returning
                        // before lastUploadTime is updated. Success, or any 20007, restores the
                        // configured interval.
                        if (http_status != 0 && type == 20002) {
                            retryCount += 1;
                            if (retryCount >= 10) {
                                requestInterval = 60000;
                                retryCount = 0;
                                if (listener != null) {
                                    listener.onError(1000, ResultMessages.getMessage(1000));
                                }
                                return;
                            }
                        }else{
                            requestInterval = config != null && config.requestInterval > 0 ? config.requestInterval : 10000;
                            retryCount = 0;
                        }
                        lastUploadTime = System.currentTimeMillis();
                        if (DebugLog.enabled) {
                            DebugLogFile.write(DebugLog.logFile, "resultCode is " + http_status + "; message is " + message, true);
                        }
                        if (listener != null) {
                            listener.onError(http_status, message);
                        }
                    }catch (Throwable e){
                        ErrorReporter.report(e, DriverRouteManager.this.getClass().getSimpleName(), "onResponse");
                    }
                    break;
                case 20004:
                    boolean needRefresh = false;
                    // A pushed start info updates the way points and a pushed end info updates the
                    // pickup or destination point. If either changed, the route is recalculated
                    // with the start point.
                    if ((http_status == 10000 || http_status == 0) && paramInfo != null) {
                        PushDataInfo pushData = (PushDataInfo)paramInfo;
                        if(pushData != null){
                            if(!TextUtils.isEmpty(pushData.getStartInfo())){
                                needRefresh |= handleRouteUpdate(pushData);
                            }

                            if(!TextUtils.isEmpty(pushData.getEndInfo())){
                                needRefresh |= handlePoiUpdate(pushData);
                            }
                        }
                    }

                    if(needRefresh){
                        sendMessageDelayed(1005,0);
                    }
                    break;
                case 20008:
                    RouteSelectInfo routeInfo = (RouteSelectInfo)paramInfo;
                    if(DebugLog.enabled){
                        DebugLog.log("driver  processSelectRouteInfo "+(routeInfo != null ? routeInfo.getSelectRouteId() : null));
                    }
                    boolean bSelected = false;
                    String routeId = null;
                    if(routeInfo != null){
                        routeId = routeInfo.getSelectRouteId();
                        // The server's route choice is applied only in state 3; the outcome goes
                        // to the listener and to the server as 3007 when applied and 3008
                        // otherwise.
                        if(orderState==3 && naviEngine!=null){
                            naviEngine.selectMainPathID(Long.parseLong(routeId));
                            bSelected = true;
                        }
                    }

                    int code = bSelected ? 3007 : 3008;
                    String msg = ResultMessages.getMessage(code);
                    if(listener!=null){
                        listener.onError(code, msg);
                    }

                    if(traceClient != null){
                        String pushInfo = PushJsonBuilder.buildSelectPathJson(routeId, routeInfo != null ? routeInfo.getInfo() : null, 1, code, msg);
                        traceClient.sendSctxTraceAsync(pushInfo, 0);
                    }
                    break;
                case 20012:
                    // With way points present, a pushed route cannot be used, so 3010 is reported
                    // and the route is recalculated. Otherwise the route data for the id is
                    // requested with the engine's versions, and the 20013 reply decides.
                    boolean refresh = true;
                    if(http_status==10000 || http_status==0){

                        if(paramInfo!=null){
                            RouteIdInfo routeIdInfo = (RouteIdInfo)paramInfo;
                            if(routeIdInfo != null){
                                String requestedRouteId = routeIdInfo.routeId;
                                if(DebugLog.enabled){
                                    DebugLog.log("DriverRouteManager  processRequestRouteID routeId is :"+requestedRouteId);
                                }

                                if(wayPointManager != null && wayPointManager.getCount()>0){
                                    pushRouteChecked = true;
                                    notifyError(3010);
                                }else{
                                    if(traceClient!=null && naviEngine!=null){
                                        PushTaskConfig taskConfig = new PushTaskConfig();
                                        taskConfig.setRouteId(requestedRouteId);
                                        taskConfig.setSdkVersion(naviEngine.getRoutegSdkVersion());
                                        taskConfig.setEncoderVersion(naviEngine.getRouteVersion());
                                        traceClient.calculateRouteForSelect(taskConfig);
                                    }
                                    refresh = false;
                                }
                            }
                        }else{
                            // A success reply without an id means there is no pushed route to use,
                            // so the route is calculated locally. A failing status also
                            // recalculates but leaves pushRouteChecked unset.
                            pushRouteChecked = true;
                            refresh = true;
                        }
                    }

                    if(refresh){
                        sendMessageDelayed(1005,0);
                    }

                    break;
                case 20013:
                    processRouteBin(paramInfo,http_status);
                    break;
                case 20019:
                    // With auto push enabled and the order not past state 2, the passenger marker
                    // is moved and the next poll is scheduled 10 s later. Past state 2, polling
                    // stops.
                    boolean autoPush = config != null ? config.autoPushEnabled : false;
                    if(autoPush){
                        if(orderState>2){
                            return;
                        }
                        UserInfoData userInfoData;
                        if (paramInfo != null) {
                            userInfoData = (UserInfoData)paramInfo;
                            if(routeDrawer != null){
                                routeDrawer.setPassengerPosition(userInfoData.location);
                            }
                        }
                        sendMessageDelayed(1011,10000);
                    }
                    break;
            }

        }
    }

    private boolean handlePoiUpdate(PushDataInfo pushData) {

        // pushData.endTime is a millisecond timestamp. Pushes that are not newer than the last applied
        // POI change are ignored, and so are replays.
        long pushTime = Long.parseLong(pushData.endTime);
        if(pushTime <= lastPoiUpdateTime){
            return false;
        }

        boolean poiChanged = false;
        List<LatLng> poiPoints = pushData.poiPoints;
        LatLng startPoint = null;
        LatLng endPoint = null;
        // The last point is the end and the first is the start, but only when there are at least
        // two points; a single point updates only the end.
        int poiSize = poiPoints!=null ? poiPoints.size() : 0;
        if(poiSize>0){
            endPoint = poiPoints.get(poiSize-1);
            if(poiSize > 1){
                startPoint = poiPoints.get(0);
            }
        }

        // The pickup point can change only in state 1 and the destination only in state 3; equal
        // coordinates change nothing. Replacements carry only a coordinate.
        if(startPoint != null && orderState==1 && startPoi!=null){
            if(!startPoint.equals(startPoi.getCoordinate())){
                startPoi = new Poi(null,startPoint,null);
                lastPoiUpdateTime = pushTime;
                poiChanged = true;
                // The recalculation that onResult posts turns this into isPoiChanged once it
                // succeeds.
                hasPendingPoi = true;
                if(listener!=null){
                    try {
                        listener.onError(1011,ResultMessages.getMessage(1011));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if(endPoint != null && orderState==3 && endPoi!=null){
            if(!endPoint.equals(endPoi.getCoordinate())){
                endPoi = new Poi(null,endPoint,null);
                lastPoiUpdateTime = pushTime;
                poiChanged = true;
                hasPendingPoi = true;
                if(listener!=null){
                    try {
                        listener.onError(1005,ResultMessages.getMessage(1005));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Any change is reported to the server as a snapshot with action 3.
        if(poiChanged){
            sendOrderInfo(3);
        }

        return poiChanged;
    }

    /**
     * httpStatus is the HTTP status of the 20013 reply. On success without an end mismatch, the received
     * route data replaces local calculation. Otherwise a recalculation follows, and 3005 or 3006
     * reports the result.
     */
    private void processRouteBin(Object paramInfo, int httpStatus) {
        boolean routeRestored = false;
        if(httpStatus==10000 || httpStatus==0){
            if(paramInfo!=null){
                RouteRestoreData routeRestoreData = (RouteRestoreData)paramInfo;
                if(routeRestoreData != null && routeRestoreData.routeBytes!=null){

                    if(DebugLog.enabled){
                        DebugLog.log("DriverRouteManager  processRequestBinByRouteID complete bin size: "+routeRestoreData.routeBytes.length);
                    }

                    // Route data that ends somewhere other than endPoi is rejected with 3012 and
                    // replaced by a local calculation.
                    if(routeRestoreData.endPoint!=null){
                        boolean isSameEndPoi = MessageFactory.isSameEndPoint(routeRestoreData.endPoint, endPoi.getCoordinate());
                        if(!isSameEndPoi){
                            notifyError(3012);
                            sendMessageDelayed(1005,0);
                            return;
                        }
                    }

                    // The route data is loaded with the current start and end points and the way
                    // points not yet arrived, after navigation is stopped.
                    NaviPoi startNaviPoi = startPoi!=null ? new NaviPoi(startPoi.getName(),startPoi.getCoordinate(),startPoi.getPoiId()) : null;
                    NaviPoi endNaviPoi = endPoi!=null ? new NaviPoi(endPoi.getName(),endPoi.getCoordinate(),endPoi.getPoiId()) : null;
                    List<NaviPoi> list = new ArrayList<>();
                    List<RouteWayPoint> pointItemList = null;
                    if(wayPointManager!=null){
                        wayPointManager.clearRemaining();
                        pointItemList = wayPointManager.getWayPoints();
                    }
                    for(int i=0; i<pointItemList.size(); i++){
                        RouteWayPoint item = pointItemList.get(i);
                        // Way points that are arrived are left out, both here and in
                        // calculateRoute.
                        if(item.isArrived()){
                            continue;
                        }
                        NaviPoi naviPoi = new NaviPoi(null, item.getPosition(), item.getUserId());
                        list.add(naviPoi);
                    }
                    if(naviEngine != null){
                        naviEngine.stopNavi();
                        routeRestored = naviEngine.pushDriveRouteWithData(routeRestoreData.routeBytes,startNaviPoi,endNaviPoi,list,routeStrategy);
                    }
                }
            }
            // Any success status marks the push route as checked, even when no route data came
            // with it.
            pushRouteChecked = true;
        }
        if(!routeRestored){
            sendMessageDelayed(1005,0);
        }
        // Recalculation runs before the 3006 report, so the listener hears 3006 while the local
        // route is being calculated.
        notifyError(routeRestored ? 3005 : 3006);
    }

    public void setOrder(PassengerRouteInfo sctxInfo) throws AMapException {
        this.orderParams = sctxInfo;
        // orderType, orderId and orderParams are assigned before the id is checked, so an empty id
        // throws AMapException with these fields already replaced.
        this.orderType = sctxInfo.state;
        this.orderId = sctxInfo.orderId;
        if(TextUtils.isEmpty(this.orderId)){
            throw new AMapException("订单ID为空");
        }

        try {
            if(orderType == 0){
                if (DebugLog.enabled) {
                    DebugLog.log("DriverRouteManager  setOrderProperty  orderid:"+orderId);
                }
                // orderType 0 marks the points as changed so the first upload carries the start
                // and end, and the markers take the current startPoi and endPoi.
                isPoiChanged = true;
                LatLng startLatLng = startPoi!=null ? startPoi.getCoordinate() : null;
                LatLng endLatLng = endPoi!=null ? endPoi.getCoordinate() : null;
                if(aMap != null){
                    if(routeDrawer == null){
                        routeDrawer = new RouteOverlay(context, aMap, config, startLatLng, endLatLng, naviListener, true);
                    }else{
                        routeDrawer.setStartPosition(startLatLng);
                        routeDrawer.setEndPosition(endLatLng);
                    }
                }
            }

            hasOrder = true;
            if(routeStore != null){
                routeStore.setOrderType(sctxInfo.state);
            }
            if(traceClient!=null){
                // The uploader receives the order session before its first trace is sent.
                traceClient.setSession(sctxInfo);
                traceClient.sendSctxTrace(orderId, 1);
            }
            initLocation();
            // Restarts device location if state 4 stopped it, then reports the full order as a
            // snapshot with action 0.
            sendOrderInfo(0);
        }catch(Throwable e){
            e.printStackTrace();
        }
    }

    public void setOrderState(int state) {
        if (DebugLog.enabled) {
            DebugLogFile.write(DebugLog.logFile, "设置订单状态---->" + state+",isUploadDriverPosition:"+this.isUploadDriverPosition, true);
        }

        if(DebugLog.enabled){
            DebugLog.log("DriverRouteManager  setOrderState -> "+state);
        }

        // orderState changes first, so the snapshot and every later message see the new state.
        orderState = state;
        try {
            sendOrderInfo(2);
            switch(state) {
                case 1:
                    // State 1 recalculates the route to the pickup point in 100 ms and, with auto
                    // push enabled, starts polling passenger information.
                    routeChanged = false;
                    this.routeStore.setOrderState(orderState);
                    sendMessageDelayed(1005,100);
                    boolean bAutoPush = config != null ? config.autoPushEnabled : false;
                    if(bAutoPush){
                        sendMessageDelayed(1011,100);
                    }
                    return;
                case 2:
                    // State 2 for orderType other than 1: a carpool asks the server for route data
                    // when push is enabled, otherwise it recalculates. A store without route
                    // points takes the new state, and the position is uploaded at once.
                    if(orderType != 1){
                        if(isCarpool){
                            if(isPushEnabled && traceClient!=null){
                                traceClient.sendCustomData(orderId);
                            }else{
                                sendMessageDelayed(1005,100);
                            }
                        }
                        List<LatLng> points = routeStore.getPoints();
                        if(points==null || points.size() ==0){
                            routeStore.setOrderState(orderState);
                            if(routeDrawer != null){
                                routeDrawer.setOrderState(orderState);
                            }
                        }
                        sendMessageDelayed(1001,0);
                    }
                    return;
                case 3:
                    if(orderType != 1){
                        // State 3 for orderType other than 1 clears the stored route and remaining
                        // figures, stops the passenger poll and gets a route to the destination
                        // from the server or by calculation.
                        routeChanged = false;
                        if(routeStore!=null){
                            routeStore.clear();
                            remainDistance = 0;
                            remainTime = 0;
                        }
                        if(routeHandler!=null){
                            routeHandler.removeMessages(1011);
                        }
                        if(isPushEnabled && traceClient!=null){
                            sendMessageDelayed(1012,0);
                        }else{
                            sendMessageDelayed(1005,100);
                        }

                        if(routeDrawer != null){
                            routeDrawer.hideStartMarker();
                            routeDrawer.removeRouteLines();
                        }

                        // orderState already holds the new state, so the block runs only while
                        // routeStore.getOrderState() differs from it. The trip start time is therefore
                        // recorded once, on entering state 3, and is not reset when state 3 is set
                        // again.
                        if(routeStore.getOrderState()!=this.orderState){
                            // A stored time of 0 is replaced by the current time, which is then
                            // saved under orderId so later calls of getStoredUploadTime find it.
                            long time = getStoredUploadTime();
                            if(time == 0){
                                time = System.currentTimeMillis();
                            }
                            routeStore.setStartTime(time);

                            PrefsStore.putValue(context,"amap_sctx_config",orderId,Long.valueOf(time));
                        }
                        routeStore.setOrderState(orderState);
                    }
                    return;
                case 4:
                    // State 4 stops device location and navigation, sends a final upload and shows
                    // the whole trip without route lines.
                    if(locator != null){
                        locator.removeListener(locationCallback);
                        locator.stop();
                        // A new order's initLocation then starts a fresh locator.
                        locator = null;
                    }
                    routeStore.setOrderState(orderState);
                    naviEngine.stopNavi();
                    sendMessageDelayed(1001,0);
                    if(routeDrawer != null){
                        routeDrawer.setOrderState(orderState);
                        routeDrawer.removeLines();
                        routeDrawer.showInfoWindow(false);
                        routeDrawer.zoomToSpan();
                    }
                    passedWayPoint = null;
                    return;
                default:
                    // Other states are only recorded in RouteStore.
                    this.routeStore.setOrderState(orderState);
            }
        }catch(Throwable e){
            ErrorReporter.report(e, this.getClass().getSimpleName(), "setOrderState");
        }
    }

    // Posts a message to the route update thread.
    private void sendMessage(int id, long delay, Object data, boolean bRemoveOld) {
        // Messages are dropped when the route thread could not be created. arg1 is always 0.
        if (routeHandler == null) {
            return;
        }

        // Removing first makes repeated requests collapse into one run with the latest delay; for
        // example, two 1001 posts in a row run once.
        if (bRemoveOld) {
            routeHandler.removeMessages(id);
        }

        Message msg = routeHandler.obtainMessage();
        msg.what = id;
        msg.arg1 = 0;
        msg.obj = data;
        routeHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * WayPointManager recomputes each way point's remaining figures from the current step. For
     * orderType 1 the trip totals become the first way point's distance and time.
     */
    final void updateRouteStep(int index, int time, int distance) {
        if (wayPointManager != null) {
            wayPointManager.updateRemaining(naviEngine,index, time, distance);
            List<RouteWayPoint> items = wayPointManager.getWayPoints();
            if (items.size() > 0 && orderType == 1) {
                RouteWayPoint item = items.get(0);
                remainDistance = item.getDistance();
                remainTime = item.getTime();
                routeStore.setRemainingDistance(remainDistance);
                routeStore.setRemainingTime(remainTime);
            }
        }
    }

    /**
     * Public entry for posting a message without data; a pending message with the same id is
     * replaced.
     */
    public void sendMessageDelayed(int id, long delay) {
        sendMessage(id, delay, null, true);
    }

    /**
     * Opens the navigation page. orderType 0 heads to the pickup point in state 1 and to the
     * destination otherwise, passing way points only in state 3. Other types head to
     * currentWayPoint through all unarrived way points. navioptions must be non-null.
     */
    public void startRouteActivity(Context context, INaviInfoCallback callback, NaviOptions navioptions) {

        Poi destPoi;
        List<RouteWayPoint> items = wayPointManager!=null ? wayPointManager.getWayPoints() : null;
        boolean passWayPoints = true;
        if(orderType == 0){
            destPoi = orderState==1 ? startPoi : endPoi;
            passWayPoints = orderState==3 && items!=null && items.size()>0;
        }else{
            destPoi = currentWayPoint!=null ? new Poi(null, currentWayPoint.getPosition(), currentWayPoint.getUserId()) : null;
        }

        List<Poi> navPoints = null;
        if(passWayPoints && items!=null && items.size()>0){
            navPoints = new ArrayList<>();
            for(RouteWayPoint item : items){
                if(item!=null && !item.isArrived()){
                    navPoints.add(new Poi("",item.getPosition(),""));
                }
            }
        }

        // Without a destination coordinate or POI id, a short toast is shown and no page opens.
        if(destPoi==null || (destPoi.getCoordinate()==null && destPoi.getPoiId()==null)){
            Toast toast = Toast.makeText(this.context, null, Toast.LENGTH_SHORT);
            toast.setText("终点为空，无法调起导航！");
            toast.show();
            return;
        }

        AmapNaviParams params = new AmapNaviParams(null, navPoints, destPoi, AmapNaviType.DRIVER, AmapPageType.NAVI);
        params.setNeedCalculateRouteWhenPresent(navioptions.needCalculateRouteWhenPresent);
        params.setTrafficEnabled(navioptions.trafficEnabled);
        params.setUseInnerVoice(navioptions.useInnerVoice);
        params.setShowRouteStrategyPreferenceView(navioptions.showRouteStrategyView);
        params.setShowExitNaviDialog(navioptions.showExitNaviDialog);
        params.setMultipleRouteNaviMode(isMultipleRouteMode);
        // The page must not destroy the engine on exit, because naviEngine here keeps using the
        // same instance.
        params.setNeedDestroyDriveManagerInstanceWhenNaviExit(false);
        // Only a positive strategy is passed to the page; otherwise the page keeps its own
        // default.
        if(routeStrategy>0){
            params.setRouteStrategy(routeStrategy);
        }
        AmapNaviPage.getInstance().showRouteActivity(context, params, callback);
    }

    /**
     * Stops navigation and asks the engine for a new drive route. The destination and car hailing
     * type depend on orderType and orderState; way points that are not yet arrived are added when
     * the state calls for them. The outcome arrives later in onCalculateRouteSuccess or
     * onCalculateRouteFailure.
     */
    private void calculateRoute(boolean isSendStartPoint) {
        try{
            this.naviEngine.stopNavi();
            this.passedWayPoint = null;
            AMapNaviOnlineCarHailingType carHailingType = AMapNaviOnlineCarHailingType.PICKUP;
            Poi destPoi = null;
            // orderType 0 returns silently when the point needed for the state is null. In states
            // other than 1, 2 and 3, destPoi stays null at this point.
            if(this.orderType == 0){
                if(this.orderState==1){
                    if(this.startPoi==null){
                        return;
                    }
                    destPoi = this.startPoi;
                }else if(this.orderState==3){
                    if(this.endPoi==null){
                        return;
                    }
                    carHailingType = AMapNaviOnlineCarHailingType.TRANSPORT;
                    destPoi = this.endPoi;
                }else if(this.orderState==2){
                    if(this.isCarpool){
                        if(this.endPoi==null){
                            return;
                        }
                        carHailingType = AMapNaviOnlineCarHailingType.TRANSPORT;
                        destPoi = this.endPoi;
                    } else{
                        if(this.startPoi==null){
                            return;
                        }
                        destPoi = this.startPoi;
                    }
                }
            }

            List<RouteWayPoint> items = null;
            if(this.wayPointManager != null){
                this.wayPointManager.clearRemaining();
                items = this.wayPointManager.getWayPoints();
            }
            boolean withWayPoints = false;
            // orderType 1 in states 1 and 3 always heads to endPoi through the way points.
            // orderType 0 uses way points only in state 3, or in state 2 of a carpool.
            if(this.orderType == 1){
                if(this.orderState == 1 || orderState == 3){
                    if(this.endPoi==null){
                        return;
                    }
                    withWayPoints = true;
                    destPoi = this.endPoi;
                }
            }else{
                withWayPoints = items!=null && items.size()>0 && (this.orderState==3 || (this.orderState==2 && isCarpool));
            }

            Poi startPoint = null;
            // A start point is used only with both coordinates positive, and only when
            // isSendStartPoint is true.
            if(this.startPoint!=null && this.startPoint.latitude>0.0d && this.startPoint.longitude>0.0d){
                startPoint = new Poi(null, this.startPoint, null);
            }
            if(DebugLog.enabled){
                StringBuilder sb = new StringBuilder();
                if(startPoint!=null){
                    sb.append("stratPoint:");
                    sb.append(startPoint.toString());
                }
                DebugLog.log("DriverRouteManager  calculateRoute -> "+sb.append("| endPoint:").append(destPoi.toString()).append("| mStrategy:").append(this.routeStrategy).toString());
            }
            if(this.routeStrategy<0){
                return;
            }

            if(!isSendStartPoint || startPoint==null){
                startPoint = null;
            }

            List<NaviPoi> list = new ArrayList<>();
            for(int i=0; i<items.size(); i++){
                RouteWayPoint item = items.get(i);
                if(item.isArrived()){
                    continue;
                }
                LatLng position = item.getPosition();
                NaviPoi naviPoi = new NaviPoi(null, position, item.getUserId());
                list.add(naviPoi);
            }

            // The car hailing type is PICKUP unless the route heads to endPoi, and NONE when car
            // hailing is disabled.
            if(isCarHailingEnabled){
                this.naviEngine.setAMapNaviOnlineCarHailingType(carHailingType);
            }else{
                this.naviEngine.setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType.NONE);
            }

            NaviPoi startNaviPoi = null;
            if(startPoint != null){
                startNaviPoi = new NaviPoi(startPoint.getName(),startPoint.getCoordinate(),startPoint.getPoiId());
            }
            NaviPoi endNaviPoi = null;
            if(destPoi!=null){
                endNaviPoi = new NaviPoi(destPoi.getName(),destPoi.getCoordinate(),destPoi.getPoiId());
            }
            boolean result = this.naviEngine.calculateDriveRoute(startNaviPoi,endNaviPoi,withWayPoints ? list : null,this.routeStrategy);
            // A rejected request reports 1001 with "-1]" appended. An accepted one turns a pending
            // pushed POI change into isPoiChanged.
            if(!result){
                if(this.listener != null){
                    this.listener.onError(1001,ResultMessages.getMessage(1001)+"-1]");
                    this.listener.onCalculateRouteFailure();
                }
            }else if(hasPendingPoi){
                isPoiChanged = true;
                hasPendingPoi = false;
            }

            if(DebugLog.enabled){
                DebugLog.log("DriverRouteManager  calculate " + (result ? "success" : "failed"));
            }
        }catch (Throwable e){
            ErrorReporter.report(e, this.getClass().getSimpleName(), "calculateRoute");
            if (DebugLog.enabled) {
                DebugLog.log("DriverRouteManager  calculateRoute error " + e.getMessage());
            }
        }
    }

    /**
     * Takes a new driver position and bearing, stores them and redraws the car when enough time
     * has passed, then posts 1001. Zero coordinates and an unchanged position with an unchanged
     * bearing are ignored.
     */
    private void uploadPosition(float bearing, LatLng position) {

        try{

            if(DebugLog.enabled){
                DebugLog.log("uploadPosition position:"+position.toString());
            }

            if(position.latitude==0.0 || position.longitude==0.0){
                return;
            }

            if(routeStore==null){
                routeStore = new RouteStore();
            }

            if (position.equals(routeStore.getPosition()) && bearing == routeStore.getBearing()) {
                return;
            }

            long currentTime = System.currentTimeMillis();
            int timeInterval = requestInterval;
            long difference = currentTime - lastRouteUpdateTime;

            // Upload more often during the first minute after a route update or after arrival.
            if (difference < 60000L || isArrived) {
                timeInterval = 3000;
            }

            long loopDiff = currentTime - lastUploadTime;
            if (loopDiff >= timeInterval) {
                routeStore.setBearing(bearing);
                routeStore.setPosition(position);

                if (aMap != null && routeDrawer != null) {
                    // Near the end of the fast window the car marker moves over requestInterval
                    // instead. For example, difference 58000 plus 3000 exceeds 60000, so 10000 is
                    // passed.
                    if(timeInterval + difference > 60000L){
                        timeInterval = requestInterval;
                    }
                    routeDrawer.drawRoute(routeStore, false, isCarpool, isArrived,false,timeInterval);

                    if(DebugLog.enabled){
                        DebugLog.log("drawRoute orderStatus"+orderState+" isRouteUpdate false");
                    }
                }

                // The upload runs on the route thread; lastUploadTime starts the next interval
                // from now.
                sendMessageDelayed(1001,0);
                lastUploadTime = System.currentTimeMillis();
            }

        }catch (Throwable e){
            ErrorReporter.report(e, this.getClass().getSimpleName(), "onLocationChange");
        }

    }

    /**
     * Callbacks to the app. onError carries both failures and status codes such as 3005 to 3012.
     * onSelectRoute returns true to hold navigation until a route is focused.
     */
    public interface RouteListener {
        void onCalculateRouteSuccess(int[] ids);

        void onCalculateRouteFailure();

        void onError(int code, String msg);

        void onArriveDestination();

        void onArrivePickUpPosition();

        boolean onSelectRoute(List<NaviPathInfo> paths);

        /**
         * distanceByGPS is the engine's remaining path distance; timeByGPS is the milliseconds
         * since lastNaviInfoTime, or 0 for a fresh route.
         */
        void onRouteStatusChange(float distanceByGPS, long timeByGPS, float remainDistance, long remainTime);

        void onArriveWayPoint(WayPointInfo info);
    }

    /**
     * Options that startRouteActivity copies into AmapNaviParams.
     */
    public final static class NaviOptions {
        public boolean trafficEnabled = false;
        public boolean showOverview = true;
        public boolean showRouteStrategyView = true;
        public boolean showExitNaviDialog = false;
        public boolean useInnerVoice = false;
        public boolean needCalculateRouteWhenPresent = true;
    }
}
