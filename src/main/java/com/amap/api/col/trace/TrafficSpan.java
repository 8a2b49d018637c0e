package com.amap.api.col.trace;

/**
 * A traffic span of a route: from point index start to end, with a status (0 unknown, 1 smooth,
 * 2 slow, 3 jammed, 4 badly jammed, -1 none).
 */
public class TrafficSpan {
    public final int start;
    public final int end;
    public final int status;

    public TrafficSpan(int start, int end, int status) {
        this.start = start;
        this.end = end;
        this.status = status;
    }
}
