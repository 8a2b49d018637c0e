package com.amap.api.col.trace;

/**
 * The input of a driven-trace search: the order's trace between two times, and how to correct it.
 */
public class TrackSearchParam {
    public String key;
    public String sid;
    public String trackName;
    public long startTime;
    public long endTime;
    public int denoise;
    public int mapMatch;
    public int threshold;
    public String mode;
    public int recoup;
    public int gap;
    public int isPoints;
}
