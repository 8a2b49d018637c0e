package com.amap.location.engine.report;

import com.amap.location.offline.OfflineListener;

/**
 * The engine's side components.
 */
public class ComponentFactory {
    private static final StatusReporter sReporter = new StatusReporter();

    /** The SDK hands the offline module no listener. */
    public static OfflineListener getOfflineListener() {
        return null;
    }

    public static StatusReporter getStatusReporter() {
        return sReporter;
    }
}
