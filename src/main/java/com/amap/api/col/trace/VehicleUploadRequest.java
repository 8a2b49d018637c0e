package com.amap.api.col.trace;

import java.util.List;

/**
 * The vehicles' positions as the vehicle service takes them.
 */
public class VehicleUploadRequest {
    public String key;
    public String requestId;
    public long timestamp;
    public String dataType;
    public List<TrackPoint> data;
}
