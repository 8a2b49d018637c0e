package com.autonavi.common.tool;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps what a crash dump reports besides the stack: named values (the last one per key) and the
 * most recent log lines.
 */
public class CrashLogRecorder {
    static final int MAX_LOGS = 100;
    private static final Map<String, String> sValues = new LinkedHashMap<>();
    private static final ArrayDeque<String> sLogs = new ArrayDeque<>();

    public static synchronized void recordKeyValue(String key, String value) {
        sValues.put(key, value);
    }

    public static synchronized void recordLog(String log) {
        if (sLogs.size() == MAX_LOGS) {
            sLogs.removeFirst();
        }
        sLogs.addLast(System.currentTimeMillis() + " " + log);
    }

    public static synchronized Map<String, String> getValues() {
        return new LinkedHashMap<>(sValues);
    }

    public static synchronized List<String> getLogs() {
        return new ArrayList<>(sLogs);
    }
}
