package com.amap.location.engine.record;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.amap.location.common.model.AmapLoc;
import com.amap.location.common.model.FPS;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the recent GPS and network fixes; a location request carries them to the server. All
 * calls come on the engine's handler thread.
 */
public class LocationRecorder {
    private static final int MAX_FIXES = 10;
    private static final long MAX_AGE = 5 * 60 * 1000L;

    private final LinkedList<AmapLoc> fixes = new LinkedList<>();
    private boolean paused;

    public LocationRecorder(Context context, Handler handler) {
    }

    public void addGpsLocation(Location location) {
        AmapLoc loc = new AmapLoc(location.getLatitude(), location.getLongitude(), location.getAccuracy(), "gps");
        add(loc);
    }

    public void addNetworkLocation(AmapLoc loc) {
        add(new AmapLoc(loc));
    }

    private void add(AmapLoc loc) {
        if (paused) {
            return;
        }
        fixes.addFirst(loc);
        if (fixes.size() > MAX_FIXES) {
            fixes.removeLast();
        }
    }

    /** The fixes of the last five minutes, newest first. */
    public List<AmapLoc> getRecentLocations(FPS fps) {
        List<AmapLoc> recent = new ArrayList<>();
        for (AmapLoc loc : fixes) {
            if (System.currentTimeMillis() - loc.getTime() <= MAX_AGE) {
                recent.add(loc);
            }
        }
        return recent;
    }

    /** Records no more fixes; the ones kept still go out with requests. */
    public void pause() {
        paused = true;
    }

    public void stop() {
        paused = true;
        fixes.clear();
    }
}
