package com.amap.sctx;

/**
 * The vehicle of an order, as the vehicle position upload sends it.
 */
public class CarInfo {
    /** City code. */
    public String a;
    /** Vehicle id. */
    public String b;
    /** Satellite count of the vehicle's positioning. */
    public int c;
}
