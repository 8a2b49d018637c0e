/*
 * Produces location fixes on one Looper by choosing among a reused in-memory fix, an offline
 * locator, a fingerprint cache and a network request sent through ProtocolClient. Public calls
 * post messages to LocationHandler: 0 and 1 start a request, and the network callback and the
 * timeout task post 3 for a response and 2 for a failure or timeout. A read-write lock guards
 * every post, so release() can null the handler while other threads are posting. While
 * currentRequest is non-null a network request is in flight, and new request messages are dropped.
 * Results reach the LocationOutputListener through dispatch() followed by onLocationFinished(),
 * and good fixes refresh memLoc, lastFps, the fingerprint cache and the offline manager.
 */
package com.amap.location.engine;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.amap.location.common.log.Logger;
import com.amap.location.common.model.AmapLoc;
import com.amap.location.common.model.FPS;
import com.amap.location.common.util.GeoUtils;
import com.amap.location.engine.record.LocationRecorder;
import com.amap.location.engine.report.ComponentFactory;
import com.amap.location.engine.report.StatusReporter;
import com.amap.location.engine.util.EngineUtils;
import com.amap.location.engine.util.FpsValidator;
import com.amap.location.engine.util.TimeoutScheduler;
import com.amap.location.fingerprint.cache.FingerprintCache;
import com.amap.location.fingerprint.cache.FpsComparator;
import com.amap.location.offline.OfflineListener;
import com.amap.location.offline.OfflineManager;
import com.amap.location.protocol.HttpConfig;
import com.amap.location.protocol.LocationCallback;
import com.amap.location.protocol.LocationRequest;
import com.amap.location.protocol.ProtocolClient;
import com.amap.location.protocol.bean.RequestBean;
import com.amap.location.protocol.bean.RequestGlobals;
import com.amap.location.protocol.cache.LastLocationCache;
import com.amap.location.protocol.codec.RequestEncoder;
import com.amap.location.protocol.codec.UploadPacker;
import com.amap.location.protocol.response.LocationResponse;
import com.amap.location.system.location.LocationManagerProxy;
import com.amap.location.uptunnel.UpTunnel;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

import unnamed.RequestError;

/**
 * @_12_@(
 * 1.@_12_@(@_12_@@_12_@
 * 2.@_12_@GPS@_12_@@_12_@
 * 3.@_12_@@_12_@/@_12_@@_12_@@_12_@@_12_@@_12_@
 * 4.@_12_@@_12_@
 * 5.@_12_@@_12_@@_12_@@_12_@
 * 6.@_12_@WiFi@_12_@@_12_@
 *
 */
public class LocationEngine {

    /**
     * Used for system services and request encoding, and passed to the fingerprint cache, offline
     * manager and recorder.
     */
    private Context context;

    /**
     * Set to null by release(). Every poster reads it under the read lock, so once release() holds
     * the write lock no new message can be posted to a discarded handler.
     */
    private volatile Handler handler;
    private ReentrantReadWriteLock handlerLock = new ReentrantReadWriteLock();

    private EngineConfig config;

    private LocationOutputListener outputListener;

    /**
     * Last correct fix, kept for reuse by isCacheUsable(). Server results and file-based offline
     * results are stored as copies typed "mem". Fingerprint hits and message-1 offline hits that
     * are followed by a fingerprint query are stored as the same object that was dispatched.
     */
    private AmapLoc memLoc;
    /**
     * Scan that produced memLoc. It is set and cleared together with memLoc, so a usable cache
     * always has both.
     */
    private FPS lastFps;
    private LocationRecorder recorder;
    /**
     * Time, in elapsedRealtime, of the last dissimilar scan checked against the cache. The value 0
     * means the previous check was similar, or that no check has happened yet.
     */
    private long lastDissimilarScanTime;
    private FingerprintCache fingerprintStore;

    /**
     * Offline fix that processFps() dispatched while its network request was still pending. A
     * later server result within 10 of it is not dispatched again, and a failed request ends
     * without a second dispatch.
     */
    private AmapLoc dispatchedLocalLoc;

    /**
     * Compared by identity in uploadLocation(), so the same AmapLoc object is never uploaded twice
     * in a row.
     */
    private AmapLoc lastUploadedLoc;

    /**
     * @_12_1@
     */
    private OfflineManager offlineManager;

    /**
     * Counts parse-error reports, capping them at five for the life of this engine.
     */
    private int parseErrorReportCount;

    /**
     * Time of the last correct server fix, in elapsedRealtime. It starts at 0, so the first
     * overdue check measures time since boot.
     */
    private long lastFixTime;

    private ProtocolClient protocolClient;
    /**
     * Request in flight. Callbacks are matched against it by identity, so results for replaced or
     * cancelled requests are ignored.
     */
    private LocationRequest currentRequest;

    /**
     * Runs timeoutTask once a request's timeout elapses. It is cancelled when message 2 or 3
     * handles the current request.
     */
    private TimeoutScheduler scheduler;

    /**
     * Moves network results onto the handler's looper, so all engine state is touched from one
     * thread.
     */
    private LocationCallback callback = new LocationCallback() {
        @Override
        public void onSuccess(LocationResponse response) {
            handlerLock.readLock().lock();
            try {
                if (null != handler) {
                    handler.obtainMessage(3, response).sendToTarget();
                }
            } finally {
                handlerLock.readLock().unlock();
            }
        }

        @Override
        public void onFailure(LocationRequest request, RequestError error) {
            Logger.d("@_16_3_@", "@_16_3_12_@：" + (null == error ? "null error" : error.code));
            handlerLock.readLock().lock();
            try {
                if (null != handler) {
                    // The request is passed along so that case 2 can ignore failures belonging to
                    // a request that is no longer current.
                    handler.obtainMessage(2, request).sendToTarget();
                }
            } finally {
                handlerLock.readLock().unlock();
            }
        }
    };

    /**
     * Posts message 2 with no object. Case 2 treats a null request as matching whatever request is
     * current.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            Logger.d("@_16_3_@", "@_16_3_10_@");
            handlerLock.readLock().lock();
            try {
                if (null != handler) {
                    handler.obtainMessage(2).sendToTarget();
                }
            } finally {
                handlerLock.readLock().unlock();
            }
        }
    };

    /**
     * Registered on the passive provider, so it receives fixes that other components requested.
     * Only GPS-provider fixes are kept for the recorder.
     */
    private LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (null != location && location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                recorder.addGpsLocation(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * The handler and the scheduler share the given looper, so timeouts, callbacks and requests
     * are all handled serially. The recorder needs the handler, so the handler is created first.
     */
    public LocationEngine(Context context, Looper looper, LocationOutputListener outputListener, HttpConfig httpConfig, EngineConfig locationConfig, OfflineListener offlineSdkListener) {
        this.context = context;
        this.config = locationConfig;
        this.outputListener = outputListener;
        this.handler = new LocationHandler(looper);
        this.scheduler = new TimeoutScheduler(looper, timeoutTask);
        this.fingerprintStore = new FingerprintCache(context, locationConfig.settings.getFingerprintCacheSize(), locationConfig.settings.getFingerprintCacheTime());
        this.protocolClient = new ProtocolClient(context, httpConfig);
        this.offlineManager = OfflineManager.getInstance();
        this.offlineManager.init(this.context, locationConfig.offlineConfig, offlineSdkListener);
        this.recorder = new LocationRecorder(context, handler);

        try {
            // A missing location permission throws SecurityException. It is swallowed, and the
            // engine then runs without recording GPS fixes.
            LocationManagerProxy.getInstance(context).requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, gpsListener, looper);
        } catch (SecurityException e) {
            //ignore
        }
    }

    /**
     * @_12_20_@@_12_@
     */
    public static LocationEngine create(Context context, Looper looper, LocationOutputListener outputListener, EngineConfig config) {
        // Builds the HTTP settings and offline listener from the config and the component factory,
        // then delegates to the constructor.
        HttpConfig httpConfig = EngineUtils.createHttpConfig(config);
        OfflineListener offlineSdkListener = ComponentFactory.getOfflineListener();

        return new LocationEngine(context, looper, outputListener, httpConfig, config, offlineSdkListener);
    }

    /**
     * @_12_17_@@_12_@
     *
     * @_12_19_@@_12_@
     */
    public void release() {
        // Swapping the handler under the write lock waits out any post in progress. Afterwards
        // posters see null and give up.
        handlerLock.writeLock().lock();
        Handler cleanHandler = handler;
        handler = null;
        handlerLock.writeLock().unlock();

        // Only the call that actually took the handler tears components down, so a second
        // release() only logs.
        if (null != cleanHandler) {
            // Drops queued requests, responses and timeouts before the components they would use
            // are released.
            cleanHandler.removeCallbacksAndMessages(null);
            scheduler.release();
            recorder.stop();
            fingerprintStore.release();
            protocolClient.release();
            offlineManager.release();
            LocationManagerProxy.getInstance(context).removeUpdates(gpsListener);
        }
        Logger.d("@_16_3_@", "@_16_3_3_@" + (null != cleanHandler));
    }

    public void reset() {

    }

    public void startOffline() {
        Logger.d("@_16_3_@", "@_16_3_1_@");
        offlineManager.start(config.offlineConfig);
    }

    /**
     * Callable from any thread. With isOffline true the scan goes to processFps() as message 0,
     * and with false it goes to the message-1 flow.
     */
    public void requestLocation(FPS fps, boolean isOffline) {
        Logger.d("@_16_3_@", "@_16_3_15_@");

        boolean hasPost = false;

        handlerLock.readLock().lock();
        try {
            if (null != handler) {
                handler.obtainMessage(isOffline?0:1, fps).sendToTarget();
                hasPost = true;
            }
        } finally {
            handlerLock.readLock().unlock();
        }

        // After release() the request is dropped, and the listener gets neither a result nor
        // onLocationFinished.
        if (!hasPost) {
            Logger.d("@_16_3_@", "@_16_3_2_@");
        }
    }

    public void pauseRecording() {
        recorder.pause();
    }

    /**
     * The listener is always called, even with a null fix. Only non-null fixes are added to the
     * recorder.
     */
    private void dispatch(LocationRequest request, AmapLoc loc, FPS fps) {
        outputListener.onLocationResult(request, loc, fps);

        if (loc != null) {
            recorder.addNetworkLocation(loc);
        }
    }

    public class LocationHandler extends Handler {
        /**
         * Set with uptimeMillis only when the message-1 flow sends a request. Cases 2 and 3 report
         * elapsed time from it.
         */
        public long lastRequestTime;

        public LocationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            boolean deliver;
            // Every message runs on the looper thread, so currentRequest, memLoc, lastFps and
            // dispatchedLocalLoc need no extra locking.
            switch (msg.what) {
                // Clearing the remembered local fix only when idle keeps it intact while its own
                // request is still pending.
                case 0:{
                    // A request taken while none is in flight clears the local fix that
                    // suppresses nearby server results.
                    if (null == currentRequest) {
                        dispatchedLocalLoc = null;
                    }
                    processFps((FPS) msg.obj);
                }break;
                // Tries local sources in order: memory, then offline, then fingerprint. It goes to
                // the network only when none gives a correct fix or the last fix is overdue.
                case 1: {
                    //@_12_5_@WiFi@_12_@
                    if (null != currentRequest) {
                        Logger.d("@_16_3_@", "@_16_3_4_@");
                        return;
                    }
                    dispatchedLocalLoc = null;
                    //@_12_8_@@_12_@@_12_@
                    FPS fps = (FPS) msg.obj;
                    // An invalid scan still gets a callback: a null fix followed by
                    // onLocationFinished.
                    if (!FpsValidator.isValid(fps)) {
                        Logger.d("@_16_3_@", "@_16_3_5_@");
                        dispatch(null, null, fps);
                        outputListener.onLocationFinished();
                        return;
                    }

                    //@_12_9_@@_12_@@_12_@
                    boolean needSync = true;
                    // When overdue, all local sources are skipped and a network request is made
                    // with needSync false. The scan is then also handed to the offline collector.
                    boolean isOverdue = isFixOverdue();

                    if (!isOverdue) {
                        boolean isFromMemory = isCacheUsable(fps);
                        AmapLoc loc;
                        if (isFromMemory) {
                            //1.@_12_@@_12_@
                            loc = memLoc;
                            // This marks the shared memLoc object itself as a repeated fix.
                            loc.setIsLast(true);
                            needSync = false;
                        }
                        else {
                            //2.@_12_25_@
                            if (config.settings.isOfflineEnabled()) {
                                loc = offlineManager.locate(fps, true);
                            }
                            else {
                                loc = null;
                            }
                            // A fingerprint query runs only when offline gave no correct fix and
                            // fingerprints are enabled. Example: offline disabled and fingerprints
                            // enabled means the fingerprint result is used and needSync stays
                            // true. Offline returns a correct fix means needSync becomes false.
                            if ((loc == null || !loc.isLocationCorrect()) && config.settings.isFingerprintEnabled()) {
                                //3.@_12_26_@
                                loc = queryFingerprint(fps);
                            }
                            else {
                                needSync = false;
                            }
                        }

                        // A correct local fix ends the request here, with no network call.
                        if (loc != null && loc.isLocationCorrect()) {
                            if (isFromMemory) {
                                Logger.d("@_16_3_@", "@_16_3_6_@");
                            }
                            else {
                                Logger.d("@_16_3_@", "@_16_3_7_@");
                            }

                            if (!isFromMemory) {
                                loc.setIsLast(false);
                                if (!needSync) {
                                    // An offline fix is cached as a copy typed "mem", so the
                                    // dispatched object keeps its own type.
                                    memLoc = new AmapLoc(loc);
                                    memLoc.setType("mem");
                                }
                                else {
                                    memLoc = loc;
                                }
                                // A clone is stored rather than the posted scan object.
                                lastFps = fps.clone();
                            }

                            //@_12_27_@@_12_@@_12_@
                            dispatch(null, loc, fps);
                            outputListener.onLocationFinished();
                            //4.@_12_28_@
                            if (null != ComponentFactory.getStatusReporter() && !isFromMemory && needSync) {
                                uploadLocation(loc, fps);
                            }
                            return;
                        }
                    }
                    else {
                        needSync = false;
                    }

                    //@_12_30_@/@_12_@@_12_@@_12_@
                    lastRequestTime = SystemClock.uptimeMillis();
                    sendRequest(fps.clone(), false, needSync);

                    //5.@_12_23_@
                    if (isOverdue) {
                        offlineManager.collect(fps);
                    }
                }break;
                // A timeout, which carries a null request, matches any current request. A failure
                // matches only if it belongs to the current request, so late failures of earlier
                // requests do nothing.
                case 2:{
                    LocationRequest request = (LocationRequest) msg.obj;
                    if (null != currentRequest && (null == request || currentRequest == request)) {
                        StatusReporter statusReport = ComponentFactory.getStatusReporter();
                        if (null != statusReport) {
                            statusReport.reportDuration(11, SystemClock.uptimeMillis() - lastRequestTime);
                        }
                        //@_12_13_@@_12_@
                        scheduler.cancel();
                        protocolClient.cancel(currentRequest);
                        //@_12_35_@
                        final FPS fps = currentRequest.getFps();

                        LocationRequest cacheRequest = currentRequest;
                        // Clearing the request marks the engine idle before the fallback runs.
                        currentRequest = null;

                        onRequestFinished(cacheRequest, fps);
                    }
                }break;
                case 3:{
                    LocationResponse response = (LocationResponse) msg.obj;
                    // Responses are matched by identity, so a response for a timed-out request is
                    // ignored.
                    if (null != currentRequest && currentRequest == response.getRequest()) {
                        StatusReporter statusReport = ComponentFactory.getStatusReporter();
                        if (null != statusReport) {
                            statusReport.reportDuration(11, SystemClock.uptimeMillis() - lastRequestTime);
                        }

                        scheduler.cancel();

                        final FPS fps = currentRequest.getFps();

                        LocationRequest cacheRequest = currentRequest;
                        currentRequest = null;

                        AmapLoc requestResult = response.getResult();

                        // At most five server parse errors are reported. Each report is a Base64
                        // (NO_WRAP) string of UTF-8 JSON holding the csid, the result and the raw
                        // request content. Any exception skips the report and leaves the count
                        // unchanged.
                        if(parseErrorReportCount < 5 && requestResult != null && requestResult.isServerParseRequestError()) {
                            Logger.d("@_16_3_@", "@_16_3_11_@");
                            try {
                                StatusReporter locationRequestReport = ComponentFactory.getStatusReporter();
                                if(null != locationRequestReport) {
                                    JSONObject json = new JSONObject();
                                    json.put("csid", cacheRequest.getCsid());
                                    json.put("loc", requestResult.toJSONObject(1));
                                    json.put("request", cacheRequest.getRequestData().getContent());
                                    byte[] bytes = json.toString().getBytes("UTF-8");
                                    String finalStr = Base64.encodeToString(bytes, Base64.NO_WRAP);
                                    locationRequestReport.reportError(finalStr);
                                    ++parseErrorReportCount;
                                }
                            }catch (Exception e) {
                                //ignore
                            }
                        }

                        // A missing or incorrect server result falls back to fingerprint and
                        // offline lookup in onRequestFinished().
                        if (null == requestResult || !requestResult.isLocationCorrect()) {
                            Logger.d("@_16_3_@", "@_16_3_12_@");
                            onRequestFinished(cacheRequest, fps);
                        }
                        else {
                            Logger.d("@_16_3_@", "@_16_3_23_@");
                            deliver = false;
                            requestResult.setIsLast(false);

                            // A server fix is suppressed only when a local fix was already
                            // dispatched within 10 of it, as computed by GeoUtils.distance.
                            // Example: 8 apart means it is not dispatched, and 15 apart means it
                            // is.
                            if (dispatchedLocalLoc == null) {
                                deliver = true;
                            }
                            else if (GeoUtils.distance(dispatchedLocalLoc, requestResult) > 10.0F) {
                                deliver = true;
                            }
                            else {
                                deliver = false;
                            }

                            //@_12_32_@@_12_@
                            if (deliver) {
                                dispatch(cacheRequest, requestResult, fps);
                            }
                            //@_12_33_@@_12_@
                            if(deliver) {
                                // The offline store learns only from delivered results.
                                offlineManager.saveResult(fps, requestResult);
                            }
                            // Whether or not it was delivered, a correct server fix resets the
                            // overdue clock, feeds the fingerprint cache and becomes the memory
                            // fix.
                            lastFixTime = SystemClock.elapsedRealtime();
                            fingerprintStore.save(fps, requestResult);
                            //@_12_16_@@_12_@@_12_@@_12_34_@
                            memLoc = new AmapLoc(requestResult);
                            memLoc.setType("mem");
                            lastFps = fps;

                            // onLocationFinished is called here even when dispatch was suppressed,
                            // ending the request for the listener.
                            outputListener.onLocationFinished();
                            LastLocationCache.getInstance().update(requestResult);
                        }

                        //@_12_6_@INI@_12_@@_12_@@_12_@
                        if (null != requestResult) {
                            // The extra data is handled for any non-null result, even an incorrect
                            // one.
                            EngineUtils.handleExtra(requestResult.getExtra());
                        }
                    }
                }break;
                default:break;
            }
        }

        /**
         * @_12_11_@@_12_@
         *执行定位处理
         *1.@_12_22_@
         *2.@_12_25_@/@_12_26_@@_12_@/@_12_29_@
         */
        private void processFps(FPS fps) {
            //@_12_5_@WiFi@_12_@
            if (null != currentRequest) {
                // Same busy check as message 1: a scan arriving while a request is in flight is
                // dropped without a callback.
                Logger.d("@_16_3_@", "@_16_3_4_@");
                return;
            }

            //@_12_8_@@_12_@@_12_@
            if (!FpsValidator.isValid(fps)) {
                Logger.d("@_16_3_@", "@_16_3_5_@");
                dispatch(null, null, fps);
                outputListener.onLocationFinished();
                return;
            }

            AmapLoc loc;

            // A fingerprint hit finishes locally and is uploaded. On a miss, the network request
            // goes out first, then an offline fix, if any, is dispatched at once and remembered as
            // dispatchedLocalLoc, and the server result arrives later. Without fingerprint-first,
            // only the network request is made.
            if (config.settings.isFingerprintFirst() && config.settings.isFingerprintEnabled()) {
                loc = queryFingerprint(fps);
                if (loc != null && loc.isLocationCorrect()) {
                    dispatch(null, loc, fps);
                    outputListener.onLocationFinished();
                    if (null != ComponentFactory.getStatusReporter()) {
                        //@_12_@@_12_@
                        uploadLocation(loc, fps);
                    }
                }
                else {
                    sendRequest(fps.clone(), true, true);
                    if (config.settings.isOfflineEnabled()) {
                        loc = offlineManager.locate(fps, true);
                    }
                    if (loc != null && loc.isLocationCorrect()) {
                        dispatch(null, loc, fps);
                        // If the request later fails, onRequestFinished() sees this fix and only
                        // signals completion.
                        dispatchedLocalLoc = loc;
                    }
                }
            }
            else {
                Logger.d("@_16_3_@", "@_16_3_13_@");
                sendRequest(fps.clone(), true, true);
            }
        }

        /**
         * @_12_17_@@_12_@
         */
        private AmapLoc queryFingerprint(FPS fps) {
            // Counters are recorded before the query and on a correct hit, and a hit is marked as
            // a fresh fix.
            UpTunnel.addCount(100045);
            AmapLoc loc = fingerprintStore.query(fps);
            if (loc != null && loc.isLocationCorrect()) {
                UpTunnel.addCount(100046);
                loc.setIsLast(false);
            }
            return loc;
        }

        /**
         * @_12_15_@@_12_@@_12_@@_12_@@_12_@
         */
        private boolean isFixOverdue() {
            // Example: an interval of 30000, a last fix at 100000 and now 125000 give 25000, which
            // is not overdue. At 130000 the fix is overdue.
            long current = SystemClock.elapsedRealtime();
            return (current - lastFixTime) >= config.settings.getFixInterval();
        }

        private boolean isCacheUsable(FPS fps) {
            // Without a correct cached fix and scan, a current scan and the setting enabled, the
            // cache is never used.
            if (null == memLoc || !memLoc.isLocationCorrect() || null == lastFps || null == fps || !config.settings.isMemoryCacheEnabled()) {
                return false;
            }

            //@_12_3_@WIFI@_12_@@_12_@5+@_12_@@_12_@@_12_@@_12_@
            if (memLoc.getAccuracy() > 299 && null != fps.wifiStatus && null != fps.wifiStatus.getWifiList() && fps.wifiStatus.getWifiList().size() > 5) {
                return false;
            }

            //@_12_3_@@_12_@@_12_@
            //WiFi@_12_9_@@_12_@
            if (!FpsComparator.isSameEnvironment(lastFps, fps)) {
                return false;
            }
            //WiFi@_12_9_@@_12_@
            boolean isWifiSimilar = FpsComparator.isWifiSimilar(lastFps, fps, config.settings.getWifiSimilarity());
            //@_12_9_@@_12_@@_12_9_@@_12_@@_12_4_@3@_12_@
            long current = SystemClock.elapsedRealtime();
            // One dissimilar scan alone rejects the cache, but a second dissimilar scan within
            // 3000 ms of the previous one accepts it. Example: dissimilar at 10000 with last 0
            // means unusable, and last becomes 10000. Dissimilar again at 12000, a gap of 2000,
            // means usable, and last becomes 12000. At 16000, a gap of 4000, it is unusable again.
            boolean isCacheUsable = true;
            if (isWifiSimilar) {
                lastDissimilarScanTime = 0;
            }
            else {
                if (lastDissimilarScanTime == 0 || (current - lastDissimilarScanTime) >= 3000) {
                    isCacheUsable = false;
                }
                lastDissimilarScanTime = current;
            }

            return isCacheUsable;
        }

        private void uploadLocation(AmapLoc cleanLoc, FPS cleanFps) {
            // The upload packs three parts: Base64 JSON of the fix with a version field, the
            // encoded request for the scan, and the city code. Any exception is swallowed, and
            // lastUploadedLoc is then left unchanged.
            try {
                //@_12_20_@
                if (lastUploadedLoc == cleanLoc) {
                    return;
                }
                //@_12_16_@city@_12_@adcode@_12_@
                String cityCode = "0";
                String adCode = config.adCode;
                String city = config.city;
                if (null != config.locationHolder && null != config.locationHolder.location) {
                    //@_12_17_@city@_12_@adcode@_12_@
                    cityCode = config.locationHolder.location.getCityCode();
                    adCode = config.locationHolder.location.getAdCode();
                    city = config.locationHolder.location.getCity();
                }
                //@_12_18_@@_12_@
                RequestBean requestPojo = RequestEncoder.buildRequest(context, cleanFps, null, null, config.appInfo, adCode, city, config.clientInfo.appKey, config.clientInfo.license, config.clientInfo.userId, 0);
                RequestEncoder protocol = new RequestEncoder();
                byte[] requestBytes = protocol.encode(requestPojo, false);
                //@_12_19_@location@_12_@
                JSONObject json = new JSONObject(cleanLoc.toJSONStr(2));
                json.put("version", "5.2");
                byte[] locBytes = Base64.encode(json.toString().getBytes("UTF-8"), Base64.NO_WRAP);
                //@_12_21_@@_12_@
                UploadPacker uploadPojo = new UploadPacker();
                uploadPojo.add(locBytes, 2);
                uploadPojo.add(requestBytes, 2);
                uploadPojo.add(cityCode.getBytes("UTF-8"), 2);
                EngineUtils.upload(uploadPojo.pack());
                //@_12_22_@@_12_@@_12_@
                lastUploadedLoc = cleanLoc;
                Logger.d("@_16_3_@", "@_16_3_14_@");
            }catch (Exception e) {

            }
        }

        /**
         * @_12_8_@@_12_@@_12_@@_12_@@_12_@
         */
        private void onRequestFinished(LocationRequest request, FPS fps) {
            // When a local fix was already dispatched for this request, nothing more is
            // dispatched.
            if (null != dispatchedLocalLoc) {
                outputListener.onLocationFinished();
                return;
            }

            boolean isFromFile = false;

            AmapLoc resultLoc = null;

            /**
             * APos@_12_@@_12_@@_12_@@_12_@@_12_@@_12_5_@@_12_@@_12_3_@@_12_5_@@_12_21_@@_12_20_@@_12_@@_12_@@_12_@
             */
            if (!request.isOffline() && config.settings.isFingerprintEnabled()) {
                resultLoc = queryFingerprint(fps);
            }

            /**
             * @_12_8_@@_12_@@_12_@@_12_@WiFi@_12_@@_12_@@_12_@@_12_@
             * @_12_7_@@_12_@memLoc@_12_@@_12_@
             */
            if ((resultLoc == null || !resultLoc.isLocationCorrect()) && config.settings.isOfflineEnabled()) {
                resultLoc = offlineManager.locate(fps, false);
                isFromFile = true;
            }

            if (resultLoc != null && resultLoc.isLocationCorrect()) {
                resultLoc.setIsLast(false);
                if (isFromFile) {
                    // File results are cached as "mem" copies. Fingerprint results are cached
                    // directly and uploaded.
                    memLoc = new AmapLoc(resultLoc);
                    memLoc.setType("mem");
                }
                else {
                    memLoc = resultLoc;
                }
                lastFps = fps;
                if (null != ComponentFactory.getStatusReporter() && !isFromFile) {
                    //@_12_@@_12_@
                    uploadLocation(resultLoc, fps);
                }
            }
            else {
                // Clearing the cache on total failure stops later requests from reusing a fix that
                // may be stale.
                memLoc = null;
                lastFps = null;
            }

            // The listener is always called here, with a null fix when every source failed.
            dispatch(request, resultLoc, fps);

            outputListener.onLocationFinished();
        }

        /**
         * @_12_2_@@_12_4_@@_12_@@_12_@@_12_@
         * Returns true when there is no active network or the mobile network is 2G.
         */
        public boolean isSlowNetwork(Context context) {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info;
            try {
                // A missing network or any error while querying it counts as slow.
                info = connMgr.getActiveNetworkInfo();
                if (info == null) {
                    return true;
                }
            } catch (Throwable th) {
                return true;
            }

            //@_12_9_@WIFI@_12_@
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return false;
            }

            //@_12_9_@2G@_12_@
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    int subType = manager.getNetworkType();
                    // GPRS, EDGE, CDMA, 1xRTT and iDEN count as slow. A telephony error also falls
                    // through to slow.
                    if (subType != TelephonyManager.NETWORK_TYPE_GPRS
                            && subType != TelephonyManager.NETWORK_TYPE_EDGE
                            && subType != TelephonyManager.NETWORK_TYPE_CDMA
                            && subType != TelephonyManager.NETWORK_TYPE_1xRTT
                            && subType != TelephonyManager.NETWORK_TYPE_IDEN) {
                        return false;
                    }
                } catch (Throwable th) {
                    //ignore
                }
            }
            return true;
        }

        /**
         * Builds the network location request, sends it and starts its timeout.
         */
        private void sendRequest(final FPS fps, boolean isOffline, boolean isEnableCache) {
            final boolean isSlowNetwork = isSlowNetwork(context);
            // The slow or fast timeout is applied both to the request and to the local timer.
            final long timeout = isSlowNetwork ? config.settings.getSlowNetworkTimeout() : config.settings.getFastNetworkTimeout();
            //@_12_13_@@_12_@@_12_@
            StatusReporter report = ComponentFactory.getStatusReporter();
            if (null != report) {
                // The cell count is the larger of the serving-cell and neighbour lists.
                report.reportScanCount(fps.wifiStatus.numWiFis(), Math.max(fps.cellStatus.cellStateList.size(), fps.cellStatus.neighbors.size()));
            }
            //@_12_16_@@_12_@wifi列表@_12_@@_12_@
            RequestGlobals.globalInfo = EngineUtils.getGlobalInfo();
            // With a holder location, the request also carries the offline request data and
            // collect info and goes out through sendWithLocation. Otherwise the plain send is
            // used.
            if (null != config.locationHolder && null != config.locationHolder.location) {
                byte[] offlineReq = EngineUtils.buildRequestData(isOffline);
                currentRequest = new LocationRequest(fps, offlineReq, recorder.getRecentLocations(fps), config.locationHolder.location);
                currentRequest.setAppInfo(config.appInfo);
                //5.@_12_5_@@_12_@p@_12_@
                currentRequest.setCollectInfo(EngineUtils.getCollectInfo());
                currentRequest.setAppKey(config.clientInfo.appKey);
                currentRequest.setLicense(config.clientInfo.license);
                currentRequest.setUserId(config.clientInfo.userId);
                currentRequest.setTimeout((int)timeout);
                currentRequest.setEnableCache(isEnableCache);
                protocolClient.sendWithLocation(currentRequest, callback);
            }
            else {
                currentRequest = new LocationRequest(fps, null, recorder.getRecentLocations(fps), null);
                currentRequest.setAppInfo(config.appInfo);
                currentRequest.setAppKey(config.clientInfo.appKey);
                currentRequest.setLicense(config.clientInfo.license);
                currentRequest.setUserId(config.clientInfo.userId);
                currentRequest.setTimeout((int)timeout);
                currentRequest.setEnableCache(isEnableCache);
                protocolClient.send(currentRequest, callback);
            }

            // The timer starts after the send. If it fires first, message 2 cancels the request
            // and runs the fallback.
            scheduler.schedule(timeout);
        }
    }
}
