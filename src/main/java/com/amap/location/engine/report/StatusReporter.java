package com.amap.location.engine.report;

import com.amap.location.uptunnel.UpTunnel;

import java.nio.charset.StandardCharsets;

/**
 * Reports the engine's working figures through the upload channel.
 */
public class StatusReporter {
    private static final int SCAN_COUNT = 100001;
    private static final int DURATION = 100002;
    private static final int PARSE_ERROR = 100003;

    public void reportScanCount(int wifi, int cell) {
        UpTunnel.reportEvent(SCAN_COUNT, (wifi + "," + cell).getBytes(StandardCharsets.UTF_8));
    }

    /** How long an action of the given type took (11: a location request). */
    public void reportDuration(int type, long ms) {
        UpTunnel.reportEvent(DURATION, (type + "," + ms).getBytes(StandardCharsets.UTF_8));
    }

    /** A request the server could not read: Base64 of the JSON with the request and the answer. */
    public void reportError(String base64Json) {
        UpTunnel.reportEvent(PARSE_ERROR, base64Json.getBytes(StandardCharsets.UTF_8));
    }
}
