package com.amap.sctx.trace;

import java.util.List;

/**
 * The traces a trace search found.
 */
public class SCTXTraceResult {
    public int counts;
    public List<SCTXTrace> tracks;
}
