/*
 * Answers a scan from fixes the server gave for similar scans, kept as a JSON array of {fps, loc,
 * saved} objects mirrored to a file. query reads from the front and save inserts at the front, so
 * the newest match wins; every method locks the instance.
 */
package com.amap.location.fingerprint.cache;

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
 * The server's fixes by the scans they were made for, newest first, at most "size" of them, each
 * for "time" ms, kept in a file of the app. A scan of the same place as a kept one gets its fix.
 */
public class FingerprintCache {
    /**
     * Matching scans share at least 80% of all access points either saw: 4 shared of 5 passes (4
     * >= 4.0), 3 of 5 does not.
     */
    private static final double SIMILARITY = 0.8;

    private final File file;
    private final int size;
    private final long time;
    private JSONArray entries = new JSONArray();

    public FingerprintCache(Context context, int size, long time) {
        this.file = new File(context.getFilesDir(), "amaploc_fingerprint.json");
        this.size = size;
        this.time = time;
        try {
            entries = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // none kept yet
        }
    }

    public synchronized AmapLoc query(FPS fps) {
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            try {
                FPS kept = FPS.fromJSONObject(entry.getJSONObject("fps"));
                // Expired entries are skipped here but stay in the array until a save pushes them
                // out.
                if (System.currentTimeMillis() - entry.getLong("saved") <= time && FpsComparator.isSameEnvironment(kept, fps)
                        && FpsComparator.isWifiSimilar(kept, fps, SIMILARITY)) {
                    AmapLoc loc = new AmapLoc(entry.getJSONObject("loc"));
                    loc.setType("fingerprint");
                    return loc;
                }
            } catch (JSONException e) {
                // skip a broken entry
            }
        }
        return null;
    }

    public synchronized void save(FPS fps, AmapLoc loc) {
        try {
            JSONArray kept = new JSONArray();
            kept.put(new JSONObject().put("fps", fps.toJSONObject()).put("loc", loc.toJSONObject(2)).put("saved", System.currentTimeMillis()));
            // The new entry takes the first slot, and older ones follow unless they describe the
            // same place. With size 3, [A,B,C] and a new D like B give [D,A,C]. With size 0 or
            // less only the new entry is kept.
            for (int i = 0; i < entries.length() && kept.length() < size; i++) {
                FPS old = FPS.fromJSONObject(entries.getJSONObject(i).getJSONObject("fps"));
                if (!(FpsComparator.isSameEnvironment(old, fps) && FpsComparator.isWifiSimilar(old, fps, SIMILARITY))) {
                    kept.put(entries.get(i));
                }
            }
            entries = kept;
            // The whole array is rewritten; if writing fails, the array in memory is already
            // updated.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(entries.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | IOException e) {
            // kept in memory only
        }
    }

    public synchronized void release() {
        // Clears memory only; the file stays, and a new instance reads it back.
        entries = new JSONArray();
    }
}
