/*
 * Runs trace-related network requests and a push connection, and hands every posted outcome to one
 * TraceCallback on a single background HandlerThread. Route-track upload, sctx trace upload and
 * track query run on the calling thread. Location, track and route-selection uploads run on
 * TraceThreadPool. Each posted result becomes a Message whose what and arg1 carry request and
 * response codes, with errorCode, errorMessage and a Parcelable under RESULT_KEY in its Bundle.
 * The push connection opened by sendSctxTrace feeds socketListener, which turns connect,
 * disconnect and incoming data into messages 30001 to 30003. release tears everything down, and no
 * posting happens after it because handler becomes null.
 */
package com.amap.api.col.trace;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.sctx.CarInfo;
import com.amap.sctx.trace.SCTXTraceLocation;
import com.amap.sctx.trace.SCTXTraceResult;
import com.autonavi.amap.mapcore.Inner_3dMap_location;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import unnamed.PassengerRouteInfo;
import unnamed.PassengerRouteManager;
import unnamed.ResultMessages;

public class TraceUploader {
    private Context context;
    /**
     * Order context used by runRouteQuery and buildVehicleUpload. While it is null, vehicle
     * uploads are skipped and queries get no history points.
     */
    private PassengerRouteInfo session;
    /**
     * Read by the handler when each message is handled, not when it is posted. A callback set late
     * still receives queued messages, and a null callback makes the handler drop them.
     */
    private TraceCallback callback;
    /**
     * Created in initHandler from the constructor and nulled by release. Every poster checks it
     * for null, so results produced after release are discarded.
     */
    private Handler handler = null;
    private HandlerThread handlerThread = null;
    private PushManager socket;

    /**
     * Set only by sendSctxTrace. uploadSctxTrace copies its app name, order, user and sdk fields
     * into each payload.
     */
    private PushParams request;

    /**
     * Null until initRecorder runs, so every recording method before that is a no-op.
     */
    private RouteCalculator recorder;

    /**
     * Turns push events into handler messages, so TraceCallback methods for the connection run on
     * the same handler thread as every other result.
     */
    private PushManager.PushListener socketListener = new PushManager.PushListener() {
        @Override
        public void onConnected() {
            try {
                if (handler != null) {
                    handler.sendEmptyMessage(30001);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDisconnected() {
            try {
                if (handler != null) {
                    handler.sendEmptyMessage(30002);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessage(String connId, String result) {
            // Empty payloads are ignored, and so are payloads the parser cannot turn into a
            // PushMessage.
            if (TextUtils.isEmpty(result)) {
                return;
            }
            PushMessage pushResult = PushMessageParser.parse(connId, result,
                    session);
            if (pushResult == null) {
                return;
            }
            String dataType = pushResult.getDataType();
            Message msg = new Message();
            msg.what = 30003;
            msg.arg1 = pushResult.getCode();
            msg.obj = dataType;

            Bundle bundle = new Bundle();
            bundle.putInt("errorCode", 0);
            bundle.putString("errorMessage", "ok");
            bundle.putString("dataType", dataType);
            bundle.putParcelable("RESULT_KEY", pushResult.getData());
            msg.setData(bundle);
            if (handler != null) {
                // For every type except "0_0", queued 30003 messages whose obj is this dataType
                // are removed first. Handler.removeMessages matches obj by reference.
                if (!"0_0".equals(dataType)) {
                    handler.removeMessages(30003, pushResult.getDataType());
                }
                if (DebugLog.enabled) {
                    DebugLog.log("onenvent  datatype:" + pushResult.getDataType());
                }
                // The 100 ms delay lets a later message of the same type remove this one while it
                // still waits in the queue.
                handler.sendMessageDelayed(msg, 100);
            }
        }
    };

    public TraceUploader(Context context) {
        // Holds the application context for later requests. PushManager below still receives the
        // caller's context.
        this.context = context.getApplicationContext();
        // The handler is built before the push manager, so listener events have somewhere to go
        // once the connection starts.
        initHandler();
        socket = new PushManager(context, socketListener);
    }

    public void setSession(PassengerRouteInfo session) {
        this.session = session;
    }

    public void setCallback(TraceCallback callback) {
        this.callback = callback;
    }

    /**
     * Must run before uploadSctxTrace, because the request stored here fills the upload payload.
     * It then opens the push connection with a URL built from the same request.
     */
    public void sendSctxTrace(String orderId, int userType) {
        request = new PushParams();
        request.setAppName("sctx");
        request.setUserType(userType);
        request.setOrderId(orderId);
        String userId = buildRequestId(context, orderId, userType);
        request.setUserId(userId);
        String url = KeepAliveUrlBuilder.buildKeepAliveUrl(request, context);
        if (socket != null) {
            socket.connect(url);
        }
    }

    /**
     * Builds a per-order user id from the order, the user type and a device id kept in
     * preferences. The first call generates a random UUID and stores it, and later calls reuse it.
     * If MessageFactory.buildId returns empty, a fresh random UUID is returned without being
     * stored, so the id differs on each such call.
     */
    private String buildRequestId(Context context, String orderId, int userType) {
        String appUUid = PrefsStore.getValue(context, "amap_sctx_config", "deviceInfo");
        if (TextUtils.isEmpty(appUUid)) {
            appUUid = UUID.randomUUID().toString();
            PrefsStore.putValue(context, "amap_sctx_config", "deviceInfo", appUUid);
        }
        String buildId = MessageFactory.buildId(orderId, userType, appUUid);
        if (TextUtils.isEmpty(buildId)) {
            return UUID.randomUUID().toString();
        }
        return buildId;
    }

    public void disconnect() {
        if (socket != null) {
            socket.disconnect();
        }
    }

    /**
     * 上传轨迹，返回上传结果
     */
    public synchronized boolean uploadRouteTrack(RouteHolder param) {
        Message msg = null;
        Bundle bundle = null;
        RouteTrackUploadResult result = null;
        try {
            msg = new Message();
            msg.what = 10003;
            msg.arg1 = 20007;
            bundle = new Bundle();
            // 1000 is the code reported when the task returns no result. Its text comes from
            // ResultMessages.
            int errCode = 1000;
            String errMsg = null;
            try {
                // The response code in arg1 follows the route content. A non-empty point list
                // gives 20002, otherwise a traffic status gives 20006, otherwise 20007 stays.
                if (param.getRoute().points != null
                        && param.getRoute().points.size() > 0) {
                    msg.arg1 = 20002;
                } else if (param.getRoute().trafficStatus != null) {
                    msg.arg1 = 20006;
                }
                result = runRouteTrackTask(param);
                errMsg = ResultMessages.getMessage(errCode);
                if (result != null) {
                    errCode = result.code;
                    errMsg = result.message;
                }
                bundle.putInt("errorCode", errCode);
                bundle.putString("errorMessage", errMsg);
            } catch (ServiceException e) {
                bundle.putInt("errorCode", e.getErrorCode());
                bundle.putString("errorMessage", e.getErrorMessage());
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                msg.obj = callback;
                if (result != null) {
                    bundle.putParcelable("RESULT_KEY", result.data);
                }
                msg.setData(bundle);
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
            // Mirrors errCode, which changes only when runRouteTrackTask returns a non-null
            // result.
            return errCode == 0;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass().getSimpleName(), "uploadRouteTrack");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends a trace string over the exchange request with receiver "0" and reliable 1. It posts
     * 10007 with arg1 20015 and only the error fields, so onResult receives a null result object.
     * sendSctxTraceAsync calls it from the pool.
     */
    public synchronized void uploadSctxTrace(String traceInfo, int type) {
        try {
            Message msg = new Message();
            msg.what = 10007;
            msg.arg1 = 20015;
            Bundle bundle = new Bundle();
            PushResponse result = null;
            int errCode = 1000;
            String errMsg = null;
            try {
                PushPayload payload = new PushPayload();
                // Without a prior sendSctxTrace, request is null and the payload keeps its default
                // field values.
                if (request != null) {
                    payload.appName = request.getAppName();
                    payload.receiver = "0";
                    payload.orderId = request.getOrderId();
                    payload.msgType = type;
                    payload.reliable = 1;
                    payload.sdkType = request.getSdkType();
                    payload.userId = request.getUserId();
                    payload.userType = request.getUserType();
                    payload.data = traceInfo;
                }
                PushPacket param = new PushPacket(payload);
                result = runSctxTrace(param);
                errMsg = ResultMessages.getMessage(errCode);
                if (result != null) {
                    errCode = result.code;
                    errMsg = result.message;
                }
                bundle.putInt("errorCode", errCode);
                bundle.putString("errorMessage", errMsg);
            } catch (ServiceException e) {
                bundle.putInt("errorCode", e.getErrorCode());
                bundle.putString("errorMessage", e.getErrorMessage());
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                msg.setData(bundle);
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass().getSimpleName(), "uploadRouteTrack");
            e.printStackTrace();
        }
    }

    /**
     * Rejects a null holder with a ServiceException, then blocks on the request's fetchResult.
     */
    private RouteTrackUploadResult runRouteTrackTask(RouteHolder param)
            throws ServiceException {
        if (param == null) {
            throw new ServiceException("无效的参数 - IllegalArgumentException");
        }
        TrackUploadRequest task = new TrackUploadRequest(context, param);
        return (RouteTrackUploadResult) task.fetchResult();
    }

    private PushResponse runSctxTrace(PushPacket param) throws ServiceException {
        if (param == null) {
            throw new ServiceException("无效的参数 - IllegalArgumentException");
        }
        ExchangeRequest task = new ExchangeRequest(context, param);
        PushResponse result = (PushResponse) task.fetchResult();
        return result;
    }

    /**
     * 上传实时位置
     *
     * @param userId     用户id
     * @param amapLoaion 原始定位点数据
     */
    public synchronized void uploadUserInfo(String userId, Inner_3dMap_location amapLoaion) {
        try {
            UserInfoUploadParam location = new UserInfoUploadParam();
            location.setUserId(userId);
            location.setAccuracy(amapLoaion.getAccuracy());
            long time = amapLoaion.getTime();
            String locationTime = MessageFactory.formatTime(time);
            location.setTime(locationTime);
            LatLng latlng = new LatLng(amapLoaion.getLatitude(), amapLoaion.getLongitude());
            location.setLocation(latlng);
            calculateRouteForSelect(location);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass().getSimpleName(), "uploadUserInfo");
            e.printStackTrace();
        }
    }

    /**
     * Runs the query on the caller's thread and posts 10001 with arg1 20001. The RouteTrackResult
     * goes under RESULT_KEY.
     */
    public synchronized void queryRouteTrack(TrackQuery query) {
        try {
            Message msg = new Message();
            msg.what = 10001;
            msg.arg1 = 20001;
            Bundle bundle = new Bundle();
            RouteQueryResult result = null;
            int errCode = 1000;
            String errMsg = null;
            try {
                result = runRouteQuery(query);
                errMsg = ResultMessages.getMessage(errCode);
                if (result != null) {
                    errCode = result.code;
                    errMsg = result.message;
                }
                bundle.putInt("errorCode", errCode);
                bundle.putString("errorMessage", errMsg);
            } catch (ServiceException e) {
                bundle.putInt("errorCode", e.getErrorCode());
                bundle.putString("errorMessage", e.getErrorMessage());
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                msg.obj = callback;
                if (result != null) {
                    bundle.putParcelable("RESULT_KEY", result.trackResult);
                }
                msg.setData(bundle);
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass().getSimpleName(), "queryRouteTrack");
            e.printStackTrace();
        }
    }

    /**
     * Fetches the track. For a realtime query with a session, order status 3 and a non-empty
     * route, it also sets route.historyPoints to the traveled path, trimmed where it meets the
     * route start. Every early exit or failure inside the try returns the fetched result
     * unchanged. Exceptions from fetchResult itself propagate to the caller.
     */
    private RouteQueryResult runRouteQuery(TrackQuery param) throws ServiceException {
        if (param == null) {
            throw new ServiceException("无效的参数 - IllegalArgumentException");
        }
        TrackQueryRequest task = new TrackQueryRequest(context, param);
        RouteQueryResult result = (RouteQueryResult) task.fetchResult();
        RouteTrackResult route = result.trackResult;
        try {
            if (!param.isRealtime() || route == null || session == null) {
                return result;
            }
            if (route.getOrderStatus() != 3) {
                return result;
            }
            if (route.getPoints() != null && route.getPoints().size() > 0) {
                String viaPointsTime = route.getViaPointsTime();
                long endTime = 0;
                // An empty value and the literal string "null" both mean no via-point time, so the
                // window ends now.
                if (TextUtils.isEmpty(viaPointsTime) || "null".equals(viaPointsTime)) {
                    endTime = System.currentTimeMillis();
                } else {
                    endTime = MessageFactory.parseTime(viaPointsTime);
                }
                long startTime = param.getStartTime();
                // A start time of 0 counts as unset and falls back to the route's own startTime.
                // It stays 0 if that is also empty or "null".
                if (startTime == 0) {
                    String routeStartTime = route.startTime;
                    if (!TextUtils.isEmpty(routeStartTime) && !"null".equals(routeStartTime)) {
                        startTime = MessageFactory.parseTime(routeStartTime);
                    }
                }
                TraceQueryResult passedTrack = MessageFactory.queryPassedTrack(context,
                        session.orderId, session.routeId, startTime, endTime);
                if (passedTrack == null) {
                    return result;
                }
                SCTXTraceResult traceResult = passedTrack.traceResult;
                if (traceResult == null) {
                    return result;
                }
                if (traceResult.tracks == null) {
                    return result;
                }
                if (traceResult.tracks.size() <= 0) {
                    return result;
                }
                // Only the first returned track is used.
                List<SCTXTraceLocation> traceLocation = traceResult.tracks.get(0).getPoints();
                if (traceLocation == null) {
                    return result;
                }
                if (traceLocation.size() <= 0) {
                    return result;
                }
                List<LatLng> pathPoint = MessageFactory.toLatLngList(traceLocation);
                LatLng startPoint = route.getPoints().get(0);
                // Searches the traveled path for the point nearest the route start, using the
                // bearing from the route's first to its second point. This needs at least two
                // route points. With one, get(1) throws and the catch below returns the result
                // without history.
                Pair<Integer, LatLng> point = SpatialRelationUtil
                        .calShortestDistancePoint(pathPoint, startPoint,
                                MessageFactory.calculateBearing(startPoint,
                                        route.getPoints().get(1)), 2.0d);
                if (point == null) {
                    // When no matching point is found, the whole traveled path becomes the
                    // history.
                    route.historyPoints = pathPoint;
                    return result;
                }
                // 截取到路线起点之前已走过的轨迹
                int p = point.first;
                // Worked example with 10 path points. A match at index 4 gives p = 5 and keeps
                // indices 0 to 4. A match at index 9 is capped to 9 and keeps indices 0 to 8.
                p = Math.min(p + 1, pathPoint.size() - 1);
                List<LatLng> viaPoints = pathPoint.subList(0, p);
                route.historyPoints = viaPoints;
                return result;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 异步上传车辆当前位置
     */
    public void uploadLocation(final Location location) {
        try {
            TraceThreadPool.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (session == null) {
                            return;
                        }
                        buildVehicleUpload(location);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs the location into a single-point "vehicles" request with a fresh request id and the
     * current timestamp, then sends it and discards the result.
     */
    private void buildVehicleUpload(Location location) {
        CarInfo car = session.carInfo;
        // Nothing is uploaded without a location, an order id, car info and car.vehicleId.
        if (location == null || TextUtils.isEmpty(session.orderId)
                || car == null || TextUtils.isEmpty(car.vehicleId)) {
            return;
        }

        VehicleUploadRequest requestData = new VehicleUploadRequest();
        requestData.key = AppKeyUtil.getAppKey(context);
        requestData.requestId = UUID.randomUUID().toString();
        requestData.timestamp = System.currentTimeMillis();
        requestData.dataType = "vehicles";
        List<TrackPoint> points = new ArrayList<TrackPoint>();
        TrackPoint point = new TrackPoint();
        // An empty car.cityCode falls back to "010".
        point.sourceName = TextUtils.isEmpty(car.cityCode) ? "010" : car.cityCode;
        point.trackId = car.vehicleId;
        // The int cast truncates toward zero to six decimals rather than rounding. For example,
        // 39.9087657 becomes 39908765 and then 39.908765.
        double lat = (int) (location.getLatitude() * 1E6) / 1E6;
        double lng = (int) (location.getLongitude() * 1E6) / 1E6;
        point.location = new LatLng(lat, lng);
        // The address field carries the order id.
        point.address = session.orderId;
        point.speed = location.getSpeed();
        point.bearing = location.getBearing();
        point.accuracy = location.getAccuracy();
        point.locateType = 1;
        point.time = location.getTime();
        point.satelliteCount = car.satelliteCount;
        points.add(point);
        requestData.data = points;
        VehicleUploadParam param = new VehicleUploadParam(requestData);
        // A ServiceException is printed and dropped; nothing reaches the callback.
        try {
            runVehicleUpload(param);
        } catch (ServiceException e) {
            e.printStackTrace();
            return;
        }
    }

    private VehicleUploadResult runVehicleUpload(VehicleUploadParam param)
            throws ServiceException {
        if (param == null) {
            throw new ServiceException("无效的参数 - IllegalArgumentException");
        }
        VehicleUploadTask task = new VehicleUploadTask(context, param);
        VehicleUploadResult result = (VehicleUploadResult) task.fetchResult();
        return result;
    }

    /**
     * The lock covers only the submission. The upload itself runs later on the pool without it,
     * and it posts 10006 with arg1 20005 whatever the outcome.
     */
    public synchronized void uploadTrackAsync(
            final OrderUpload requestData) {
        try {
            TraceThreadPool.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        Message msg = new Message();
                        msg.what = 10006;
                        msg.arg1 = 20005;
                        Bundle bundle = new Bundle();
                        TrackUploadResult result = null;
                        try {
                            result = runTrackUpload(requestData);
                            int errCode = 1000;
                            String errMsg = ResultMessages.getMessage(errCode);
                            if (result != null) {
                                errCode = result.code;
                                errMsg = result.message;
                            }
                            bundle.putInt("errorCode", errCode);
                            bundle.putString("errorMessage", errMsg);
                        } catch (ServiceException e) {
                            bundle.putInt("errorCode", e.getErrorCode());
                            bundle.putString("errorMessage", e.getErrorMessage());
                        } catch (Throwable e) {
                            e.printStackTrace();
                        } finally {
                            msg.obj = callback;
                            if (result != null) {
                                bundle.putParcelable("RESULT_KEY", result.data);
                            }
                            msg.setData(bundle);
                            if (handler != null) {
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass().getSimpleName(), "uploadRouteTrack");
            e.printStackTrace();
        }
    }

    private TrackUploadResult runTrackUpload(OrderUpload param)
            throws ServiceException {
        if (param == null) {
            throw new ServiceException("无效的参数 - IllegalArgumentException");
        }
        TrackUploadTask task = new TrackUploadTask(context, param);
        TrackUploadResult result = (TrackUploadResult) task.fetchResult();
        return result;
    }

    /**
     * Starts one "ResponseThread" looper, so every callback runs on that thread in queue order.
     * Connection messages 30001 and 30002 map straight to onConnected and onDisconnected. Every
     * other message is read from its bundle and reported through onResult. A 30003 message with a
     * non-empty dataType is followed by onDataType.
     */
    private void initHandler() {
        handlerThread = new HandlerThread("ResponseThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (callback == null) {
                        return;
                    }

                    if (msg.what == 30001) {
                        callback.onConnected();
                        return;
                    }

                    if (msg.what == 30002) {
                        callback.onDisconnected();
                        return;
                    }

                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        // Bundle.getInt returns 0 when the key is absent, so a bundle without
                        // errorCode reports code 0.
                        int code = bundle.getInt("errorCode");
                        String message = bundle.getString("errorMessage");
                        Parcelable object = msg.getData().getParcelable("RESULT_KEY");
                        callback.onResult(object, msg.arg1, code, message);
                        if (msg.what == 30003) {
                            String dataType = bundle.getString("dataType");
                            if (!TextUtils.isEmpty(dataType)) {
                                callback.onDataType(dataType);
                            }
                        }

                    }
                } catch (Throwable e) {
                    ErrorReporter.report(e, getClass().getSimpleName(), "handleMessage");
                    e.printStackTrace();
                }
            }

        };
    }

    /**
     * Every method is called on the handler thread, and only while a callback is set.
     */
    public interface TraceCallback {

        /**
         * Called only for push messages, after onResult, with their non-empty dataType.
         */
        public void onDataType(String dataType);

        /**
         * requestCode is the message's arg1 response code, for example 20002 for a track upload
         * with points. errCode and message come from the bundle. result may be null when no
         * RESULT_KEY was stored.
         */
        public void onResult(Object result, int requestCode, int errCode,
                             String message);

        public void onConnected();

        public void onDisconnected();
    }

    /**
     * Creates a route calculator whose results come back as messages 20009 for driving and 20010
     * for walking.
     */
    public void initRecorder(Context context, PassengerRouteManager routeManager) {
        recorder = new RouteCalculator(context, routeManager);
        recorder.setCallback(new RouteResultListener());
    }

    /**
     * Posts route calculations with what equal to arg1 and fixed success fields.
     */
    class RouteResultListener implements RouteCalculator.RouteCallback {

        @Override
        public void onDriveRouteCalculated(DriveRouteResult clientRouteResult) {
            // A null driving result is dropped here.
            if (clientRouteResult == null) {
                return;
            }
            try {
                Message msg = new Message();
                msg.what = 20009;
                msg.arg1 = 20009;
                Bundle bundle = new Bundle();
                try {
                    bundle.putInt("errorCode", 0);
                    bundle.putString("errorMessage", "ok");
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    msg.obj = callback;
                    if (clientRouteResult != null) {
                        bundle.putParcelable("RESULT_KEY",
                                clientRouteResult);
                    }
                    msg.setData(bundle);
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onWalkRouteCalculated(WalkRouteResult clientRouteResult) {
            // A null walking result is still posted, so onResult receives a null object with code
            // 0.
            try {
                Message msg = new Message();
                msg.what = 20010;
                msg.arg1 = 20010;
                Bundle bundle = new Bundle();
                try {
                    bundle.putInt("errorCode", 0);
                    bundle.putString("errorMessage", "ok");
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    msg.obj = callback;
                    if (clientRouteResult != null) {
                        bundle.putParcelable("RESULT_KEY",
                                clientRouteResult);
                    }
                    msg.setData(bundle);
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like the other recorder methods, this does nothing until initRecorder has run.
     */
    public void stopRecording() {
        if (recorder != null) {
            recorder.stop();
        }
    }

    public boolean isRecording() {
        if (recorder != null) {
            return recorder.isRunning();
        }
        return false;
    }

    public void startRecording() {
        if (recorder != null) {
            recorder.start();
        }
    }

    /**
     * The drive flag selects driving or walking route calculation, with results arriving through
     * RouteResultListener.
     */
    public void setRouteEndpoints(LatLng routeStart, LatLng routeEnd, boolean drive) {
        if (recorder != null) {
            recorder.calculateRoute(routeStart, routeEnd, drive);
        }
    }

    /**
     * An empty order id sends nothing. Otherwise a RouteIdQuery is dispatched through
     * calculateRouteForSelect.
     */
    public void sendCustomData(String orderId) {
        if (!TextUtils.isEmpty(orderId)) {
            RouteIdQuery route = new RouteIdQuery();
            route.setOrderId(orderId);
            calculateRouteForSelect(route);
        }
    }

    /**
     * Sends any BaseParam on the pool. The param supplies the message's what through
     * getRequestCode, its arg1 through getResponseCode, and the request through createRequest. The
     * result's data goes under RESULT_KEY.
     */
    public void calculateRouteForSelect(final BaseParam param)  {
        try {
            TraceThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Message msg = new Message();
                        msg.what = param.getRequestCode();
                        msg.arg1 = param.getResponseCode();
                        Bundle bundle = new Bundle();
                        ApiResult result = null;
                        try {
                            result = runRouteCalculation(param);
                            int errCode = 1000;
                            String errMsg = ResultMessages.getMessage(errCode);
                            if (result != null) {
                                errCode = result.code;
                                errMsg = result.message;
                            }
                            bundle.putInt("errorCode", errCode);
                            bundle.putString("errorMessage", errMsg);
                        } catch (ServiceException e) {
                            bundle.putInt("errorCode", e.getErrorCode());
                            bundle.putString("errorMessage", e.getErrorMessage());
                        } catch (Throwable e) {
                            e.printStackTrace();
                        } finally {
                            msg.obj = callback;
                            if (result != null) {
                                bundle.putParcelable("RESULT_KEY", result.data);
                            }
                            msg.setData(bundle);
                            if (handler != null) {
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass().getSimpleName(), "calculateRouteForSelect");
            e.printStackTrace();
        }
    }

    /**
     * A null request from createRequest yields a null result, which the caller reports as code
     * 1000.
     */
    private ApiResult runRouteCalculation(BaseParam param) throws ServiceException {
        if (param == null) {
            throw new ServiceException("无效的参数 - IllegalArgumentException");
        }
        ApiRequest request = param.createRequest(context);
        return request != null ? request.fetchResult() : null;
    }

    /**
     * Runs uploadSctxTrace on a pool thread, which then takes the instance lock and waits behind
     * any running synchronized call.
     */
    public void sendSctxTraceAsync(final String trace, final int actionType) {
        try {
            TraceThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    uploadSctxTrace(trace, actionType);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shuts the pool down through its static shutdown, releases the socket, drops context, session
     * and callback, and quits the looper. Afterwards the uploader can't send again, because
     * context is null.
     */
    public void release() {
        try {
            TraceThreadPool.shutdown();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (socket != null) {
            socket.release();
        }
        context = null;
        session = null;
        callback = null;
        if (handlerThread != null) {
            // Looper.quit discards messages still queued, including push messages waiting out
            // their 100 ms delay.
            handlerThread.getLooper().quit();
            handlerThread = null;
        }
        handler = null;
    }
}
