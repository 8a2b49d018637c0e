package com.amap.sctx;

/**
 * The vehicle of an order, as the vehicle position upload sends it.
 */
public class CarInfo {
    /** City code. */
    public String cityCode;
    /** Vehicle id. */
    public String vehicleId;
    /** Satellite count of the vehicle's positioning. */
    public int satelliteCount;
}
