/*
 * Sends a batch of vehicle positions. Each TrackPoint becomes one JSON item under data, and the
 * whole object is posted as plain UTF-8 JSON, with post set but no cipher, unlike order uploads.
 * The reply parsing and the signed query come from TrackUploadTask's shared helpers.
 */
package com.amap.api.col.trace;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts vehicle positions to the vehicle service as a JSON body.
 */
public class VehicleUploadTask extends ApiRequest {

    public VehicleUploadTask(Context context, VehicleUploadParam param) {
        super(context, param);
        this.post = true;
    }

    @Override
    public byte[] getEntityBytes() {
        VehicleUploadRequest request = ((VehicleUploadParam) param).getRequest();
        try {
            JSONArray points = new JSONArray();
            // A null data list throws here and is caught below, so the body comes back null.
            for (TrackPoint point : request.data) {
                // The TrackPoint fields go out under other names: trackId as vehicleId, sourceName
                // as cityCode and address as orderId, while location is encoded by MessageFactory.
                points.put(new JSONObject().put("vehicleId", point.trackId).put("cityCode", point.sourceName)
                        .put("location", MessageFactory.encodeLocation(point.location)).put("orderId", point.address)
                        .put("speed", point.speed).put("bearing", point.bearing).put("accuracy", point.accuracy)
                        .put("locateType", point.locateType).put("time", point.time).put("satellites", point.satelliteCount));
            }
            return new JSONObject().put("key", request.key).put("requestId", request.requestId)
                    .put("timestamp", request.timestamp).put("dataType", request.dataType).put("data", points)
                    .toString().getBytes("utf-8");
        } catch (Exception e) {
            ErrorReporter.report(e, getClass().getSimpleName(), "getEntityBytes");
            return null;
        }
    }

    @Override
    protected Object parseResponse(String response) throws ServiceException {
        // Same status parse as order uploads; only the result type differs.
        return TrackUploadTask.parseStatus(response, new VehicleUploadResult());
    }

    @Override
    public String getURL() {
        return "https://tsapi.amap.com/v1/traffic/vehicle/upload?" + TrackUploadTask.signedQuery(this);
    }
}
