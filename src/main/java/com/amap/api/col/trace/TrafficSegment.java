package com.amap.api.col.trace;

/**
 * A traffic segment of a calculated route: its link id, first and last point index, status
 * and length.
 */
public class TrafficSegment {
    public final long linkId;
    public final int start;
    public final int end;
    public final int status;
    public final float length;

    public TrafficSegment(long linkId, int start, int end, int status, float length) {
        this.linkId = linkId;
        this.start = start;
        this.end = end;
        this.status = status;
        this.length = length;
    }
}
