package com.amap.location.protocol;

import com.amap.location.common.model.AmapLoc;
import com.amap.location.common.model.FPS;
import com.amap.location.protocol.bean.RequestBean;

import java.util.List;
import java.util.UUID;

/**
 * One location request: the scan, the extra data, the recent fixes and the host's location, with
 * the client's identity and how to send it. ProtocolClient fills in the request data it sends.
 */
public class LocationRequest {
    private final String csid = UUID.randomUUID().toString();
    final FPS fps;
    final byte[] extraReq;
    final List<AmapLoc> recent;
    final AmapLoc holderLocation;
    String appInfo;
    String collectInfo;
    String appKey;
    String license;
    String userId;
    int timeout;
    boolean enableCache;
    volatile RequestBean requestData;
    volatile boolean cancelled;

    public LocationRequest(FPS fps, byte[] extraReq, List<AmapLoc> recent, AmapLoc holderLocation) {
        this.fps = fps;
        this.extraReq = extraReq;
        this.recent = recent;
        this.holderLocation = holderLocation;
    }

    /** A request sent beside an offline answer carries extra data (EngineUtils.buildRequestData). */
    public boolean isOffline() {
        return extraReq != null;
    }

    public FPS getFps() {
        return fps;
    }

    /** The request's own id, which the server sends back. */
    public String getCsid() {
        return csid;
    }

    public RequestBean getRequestData() {
        return requestData;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }

    public void setCollectInfo(String collectInfo) {
        this.collectInfo = collectInfo;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** Whether a cached answer may be used. */
    public void setEnableCache(boolean enableCache) {
        this.enableCache = enableCache;
    }
}
