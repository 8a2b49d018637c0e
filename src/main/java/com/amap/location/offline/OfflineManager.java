package com.amap.location.offline;

import android.content.Context;

import com.amap.location.common.model.AmapLoc;
import com.amap.location.common.model.FPS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The offline store: the position of each access point ("w:" + mac) and serving cell ("c:" +
 * key) of the scans the server located, kept in a file of the app, and the scans collected
 * while the engine had no recent fix. It does nothing until started.
 */
public class OfflineManager {
    private static final OfflineManager sInstance = new OfflineManager();

    private File file;
    private JSONObject store = new JSONObject();
    private OfflineConfig config;
    private boolean started;
    private JSONArray collected = new JSONArray();

    public static OfflineManager getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context, OfflineConfig config, OfflineListener listener) {
        this.config = config;
        this.file = new File(context.getFilesDir(), "amaploc_offline.json");
        try {
            store = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            store = new JSONObject();
        }
    }

    public synchronized void start(OfflineConfig config) {
        this.config = config;
        started = true;
    }

    /**
     * Locates the scan from the kept positions: strictly, from at least two known access points;
     * otherwise one known access point or a known serving cell will do.
     */
    public synchronized AmapLoc locate(FPS fps, boolean strict) {
        if (!started) {
            return null;
        }
        double lat = 0;
        double lon = 0;
        float acc = 0;
        int known = 0;
        for (FPS.Wifi wifi : fps.wifiStatus.getWifiList()) {
            JSONArray position = store.optJSONArray("w:" + wifi.mac);
            if (position != null) {
                lat += position.optDouble(0);
                lon += position.optDouble(1);
                acc = Math.max(acc, (float) position.optDouble(2));
                known++;
            }
        }
        if (known >= (strict ? 2 : 1)) {
            return new AmapLoc(lat / known, lon / known, acc, "offline");
        }
        if (!strict) {
            for (FPS.Cell cell : fps.cellStatus.cellStateList) {
                JSONArray position = store.optJSONArray("c:" + cell.key());
                if (position != null) {
                    return new AmapLoc(position.optDouble(0), position.optDouble(1), (float) position.optDouble(2), "offline");
                }
            }
        }
        return null;
    }

    /** Keeps the scan to go to the server with the next request that carries collected data. */
    public synchronized void collect(FPS fps) {
        if (started && collected.length() < config.maxCollect) {
            try {
                collected.put(fps.toJSONObject());
            } catch (JSONException e) {
                // not collected
            }
        }
    }

    /** Hands over the collected scans as a JSON array, or null when there are none. */
    public synchronized String takeCollected() {
        if (collected.length() == 0) {
            return null;
        }
        String scans = collected.toString();
        collected = new JSONArray();
        return scans;
    }

    /** Keeps the server's fix as the position of the scan's access points and serving cells. */
    public synchronized void saveResult(FPS fps, AmapLoc loc) {
        if (!started) {
            return;
        }
        try {
            JSONArray position = new JSONArray().put(loc.getLatitude()).put(loc.getLongitude()).put(loc.getAccuracy());
            for (FPS.Wifi wifi : fps.wifiStatus.getWifiList()) {
                store.put("w:" + wifi.mac, position);
            }
            for (FPS.Cell cell : fps.cellStatus.cellStateList) {
                store.put("c:" + cell.key(), position);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(store.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | IOException e) {
            // kept in memory only
        }
    }

    public synchronized void release() {
        started = false;
        store = new JSONObject();
        collected = new JSONArray();
    }
}
