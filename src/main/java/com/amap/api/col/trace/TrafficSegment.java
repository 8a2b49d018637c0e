package com.amap.api.col.trace;

/**
 * A traffic segment of a calculated route: its link id, first and last point index (b, c), status
 * and length.
 */
public class TrafficSegment {
    public final long a;
    public final int b;
    public final int c;
    public final int d;
    public final float e;

    public TrafficSegment(long linkId, int start, int end, int status, float length) {
        this.a = linkId;
        this.b = start;
        this.c = end;
        this.d = status;
        this.e = length;
    }
}
