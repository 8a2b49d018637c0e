package com.amap.location.engine;

import com.amap.location.common.model.AmapLoc;
import com.amap.location.common.model.FPS;
import com.amap.location.protocol.LocationRequest;

/**
 * Receives the engine's answers, on the engine's looper: each result (the fix may be null), then
 * the end of the request.
 */
public interface LocationOutputListener {
    void onLocationResult(LocationRequest request, AmapLoc loc, FPS fps);

    void onLocationFinished();
}
