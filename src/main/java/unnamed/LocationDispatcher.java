package unnamed;

import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.autonavi.minimap.alc.inter.IALCCloudStrategy;
import com.autonavi.minimap.alc.inter.IALCNetwork;
import com.autonavi.minimap.alc.inter.IALCRecordNetwork;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/**
 * The cloud log's event recorder. Each event is a JSON line in the current file of the log folder
 * that LogInitializer.start configured; a file that would pass the size limit is closed and a new
 * one begun, and the oldest files go when there are more than the count limit. Every "timing"
 * seconds of the record policy, the files are handed to the normal and to the record network as
 * their strategies allow; a file that the record network stores (its answer's "code" is 1) is
 * deleted. Events before the start are dropped.
 */
public final class LocationDispatcher {
    static final String GROUP_MAIN = "paas.main";
    private static final String LEVEL = "i";
    private static final int HTTP_POST = 1;
    private static final int TIME_OUT = 15000;
    private static final String TAG = "ALC";

    private static CloudRequest sRequest;
    private static IALCNetwork sNetwork;
    private static IALCRecordNetwork sRecordNetwork;
    private static File sDir;
    private static File sCurrent;
    private static long sLastName;
    private static Handler sHandler;

    private static final Runnable UPLOAD = new Runnable() {
        @Override
        public void run() {
            upload();
            sHandler.postDelayed(this, 1000L * timing());
        }
    };

    static synchronized void start(CloudRequest request, IALCNetwork network, IALCRecordNetwork recordNetwork) {
        sRequest = request;
        sNetwork = network;
        sRecordNetwork = recordNetwork;
        sDir = new File(CloudRequest.getLogDir(request));
        sDir.mkdirs();
        sCurrent = null;
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("ALCUpload");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        sHandler.removeCallbacks(UPLOAD);
        sHandler.postDelayed(UPLOAD, 1000L * timing());
    }

    /**
     * Records one event: where it comes from (ajx, sdk, native, ...), its code and its data.
     */
    public static void dispatch(String from, String code, String data) {
        try {
            JSONObject event = new JSONObject();
            event.put("time", System.currentTimeMillis());
            event.put("from", from);
            event.put("code", code);
            event.put("data", data);
            write(event.toString());
        } catch (JSONException e) {
            Log.e(TAG, "dispatch", e);
        }
    }

    public static void report(String from, String code, Map<String, String> data) {
        dispatch(from, code, new JSONObject(data).toString());
    }

    /**
     * Records a location fix as a "gps" event.
     */
    public static void dispatch(String from, Location location) {
        try {
            JSONObject data = new JSONObject();
            data.put("provider", location.getProvider());
            data.put("lon", location.getLongitude());
            data.put("lat", location.getLatitude());
            data.put("accuracy", location.getAccuracy());
            data.put("speed", location.getSpeed());
            data.put("bearing", location.getBearing());
            data.put("time", location.getTime());
            dispatch(from, "gps", data.toString());
        } catch (JSONException e) {
            Log.e(TAG, "dispatch", e);
        }
    }

    /** Marks where a debug log was stripped; there is nothing to record. */
    public static void dispatch() {
    }

    /** Opens a stripped debug-log expression; there is nothing to record. */
    public static void begin() {
    }

    /** Closes a stripped debug-log expression; there is nothing to record. */
    public static void end() {
    }

    private static synchronized void write(String line) {
        if (sDir == null) {
            return;
        }
        byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
        if (sCurrent == null || sCurrent.length() + bytes.length > CloudRequest.getMaxLogSize(sRequest)) {
            // named by the wall clock, which holds its order across restarts; unique within a run
            sLastName = Math.max(System.currentTimeMillis(), sLastName + 1);
            sCurrent = new File(sDir, sLastName + ".log");
            File[] files = logFiles();
            for (int i = 0; i <= files.length - CloudRequest.getMaxLogCount(sRequest); i++) {
                files[i].delete();
            }
        }
        try (FileOutputStream out = new FileOutputStream(sCurrent, true)) {
            out.write(bytes);
        } catch (IOException e) {
            Log.e(TAG, "write " + sCurrent, e);
        }
    }

    /** The log files, oldest first. */
    static synchronized File[] logFiles() {
        File[] files = sDir.listFiles((dir, name) -> name.endsWith(".log"));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, (a, b) -> Long.compare(Long.parseLong(a.getName().replace(".log", "")),
                Long.parseLong(b.getName().replace(".log", ""))));
        return files;
    }

    /**
     * One upload pass over all files; new events go to a new file meanwhile.
     */
    static void upload() {
        File[] files;
        synchronized (LocationDispatcher.class) {
            sCurrent = null;
            files = logFiles();
        }
        for (File file : files) {
            String content;
            try {
                content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                continue;
            }
            if (allows(sRequest.cloudStrategy)) {
                sNetwork.requestSynchronous(content, GROUP_MAIN);
            }
            if (allows(sRequest.allInCloudStrategy)
                    && stored(sRecordNetwork.requestSynchronous(content, HTTP_POST, GROUP_MAIN, TIME_OUT))) {
                file.delete();
            }
        }
    }

    private static boolean stored(String answer) {
        try {
            return answer != null && new JSONObject(answer).optInt("code") == 1;
        } catch (JSONException e) {
            return false;
        }
    }

    static JSONObject record(IALCCloudStrategy strategy) {
        try {
            JSONObject record = new JSONObject(strategy.cloudStrategy()).getJSONObject("records").optJSONObject(LEVEL);
            if (record != null && Arrays.asList(record.optString("groups").split(",")).contains(GROUP_MAIN)) {
                return record;
            }
        } catch (JSONException e) {
            Log.e(TAG, "strategy", e);
        }
        return null;
    }

    /**
     * Whether the strategy uploads the main group's events on the current network.
     */
    static boolean allows(IALCCloudStrategy strategy) {
        JSONObject record = strategy == null ? null : record(strategy);
        if (record == null) {
            return false;
        }
        int network = record.optInt("network", 1);
        return network == 1 || network == strategy.currentNetworkStatus();
    }

    private static long timing() {
        JSONObject record = sRequest.allInCloudStrategy == null ? null : record(sRequest.allInCloudStrategy);
        return record == null ? 60 : record.optLong("timing", 60);
    }
}
