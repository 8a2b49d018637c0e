/*
 * Stand-in for the navigation engine (com.amap.api.navi, not available here). Calculating a drive
 * route gives a path along the given points (start, way points, end; without a start, from the
 * device's last satellite fix) and reports it to the listeners on the main thread. Route data from
 * the route server is its points as "lng,lat;..." text. While navigating, it follows the device's
 * satellite fixes along the path and reports position, what is left, way points and arrival.
 * Switching to a parallel road reports the road switched onto (flag 1 of that kind) to the
 * parallel-road listeners. It has no voice.
 */
package com.amap.api.navi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.enums.AMapNaviParallelRoadStatus;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapNavi implements LocationListener {
    /** Navigation that follows the device's satellite fixes. */
    public static final int GPSNaviMode = 1;
    private static final double SPEED = 11d;
    private static final float ARRIVED = 30f;
    private static AMapNavi instance;
    private static long nextPathId = 1;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ParallelRoadListener> parallelRoadListeners = new CopyOnWriteArrayList<>();
    private final HashMap<Integer, AMapNaviPath> paths = new HashMap<>();
    private AMapNaviPath path;
    private int nextWayPoint;
    private boolean navigating;

    private AMapNavi(Context context) {
        this.context = context;
    }

    /** One engine per application. */
    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AMapNavi(context.getApplicationContext());
        }
        return instance;
    }

    public static String getVersion() {
        return "stand-in";
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        listeners.add(listener);
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    public void addParallelRoadListener(ParallelRoadListener listener) {
        parallelRoadListeners.add(listener);
    }

    public void removeParallelRoadListener(ParallelRoadListener listener) {
        parallelRoadListeners.remove(listener);
    }

    /** 1 switches between main and side road, 2 onto or off the elevated road. */
    public void switchParallelRoad(int type) {
        AMapNaviParallelRoadStatus status = new AMapNaviParallelRoadStatus(type == 1 ? 1 : 0, type == 2 ? 1 : 0);
        for (ParallelRoadListener listener : parallelRoadListeners) {
            listener.notifyParallelRoad(status);
        }
    }

    public void stopSpeak() {
    }

    /** Ends the engine; the next getInstance makes a new one. */
    public void destroy() {
        stopNavi();
        listeners.clear();
        parallelRoadListeners.clear();
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * Ignored here, where each calculation makes one path, while the SDK can then calculate
     * several routes to choose among.
     */
    public void setMultipleRouteNaviMode(boolean multiple) {
    }

    public void setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType type) {
    }

    /**
     * A fixed value here, where the SDK reports the version of its route engine.
     */
    public String getRoutegSdkVersion() {
        return "1";
    }

    public String getRouteVersion() {
        return "1";
    }

    @SuppressLint("MissingPermission")
    public boolean calculateDriveRoute(NaviPoi from, NaviPoi to, List<NaviPoi> wayPoints, int strategy) {
        LatLng start = from != null ? from.getCoordinate() : null;
        if (start == null) {
            Location last = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            start = last == null ? null : new LatLng(last.getLatitude(), last.getLongitude());
        }
        if (start == null || to == null || to.getCoordinate() == null) {
            return false;
        }
        // A straight line through the given points, with strategy ignored; the SDK follows roads
        // chosen by the strategy.
        List<LatLng> points = new ArrayList<>();
        points.add(start);
        if (wayPoints != null) {
            for (NaviPoi wayPoint : wayPoints) {
                points.add(wayPoint.getCoordinate());
            }
        }
        points.add(to.getCoordinate());
        usePath(points, wayPoints == null ? 0 : wayPoints.size());
        return true;
    }

    /** Route data of the route server: the path's points as "lng,lat;..." text. */
    public boolean pushDriveRouteWithData(byte[] data, NaviPoi from, NaviPoi to, List<NaviPoi> wayPoints, int strategy) {
        List<LatLng> points = new ArrayList<>();
        for (String point : new String(data, StandardCharsets.UTF_8).split(";")) {
            String[] parts = point.split(",");
            if (parts.length == 2) {
                points.add(new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0])));
            }
        }
        if (points.size() < 2) {
            return false;
        }
        usePath(points, 0);
        return true;
    }

    /** The first and last points are start and end; the wayPointCount after the start are way points. */
    private synchronized void usePath(List<LatLng> points, int wayPointCount) {
        List<NaviLatLng> coords = new ArrayList<>();
        for (LatLng point : points) {
            coords.add(new NaviLatLng(point.latitude, point.longitude));
        }
        int[] wayPointIndex = new int[wayPointCount];
        for (int i = 0; i < wayPointCount; i++) {
            wayPointIndex[i] = i + 1;
        }
        final int id = (int) nextPathId++;
        path = new AMapNaviPath(id, coords, new ArrayList<>(coords.subList(1, 1 + wayPointCount)), wayPointIndex, SPEED);
        paths.clear();
        paths.put(id, path);
        nextWayPoint = 0;
        main.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : listeners) {
                    listener.onCalculateRouteSuccess(new int[]{id});
                }
                for (AMapNaviListener listener : listeners) {
                    listener.onUpdateNaviPath();
                }
            }
        });
    }

    public synchronized AMapNaviPath getNaviPath() {
        return path;
    }

    public synchronized HashMap<Integer, AMapNaviPath> getNaviPaths() {
        return paths;
    }

    public synchronized boolean selectMainPathID(long pathId) {
        AMapNaviPath selected = paths.get((int) pathId);
        if (selected == null) {
            return false;
        }
        path = selected;
        return true;
    }

    /** Follows the device's satellite fixes along the path. */
    @SuppressLint("MissingPermission")
    public synchronized boolean startNavi(int naviType) {
        if (path == null) {
            return false;
        }
        // naviType is ignored and each run follows satellite fixes, while the SDK also has an
        // emulator mode that drives the route by itself.
        navigating = true;
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
        return true;
    }

    public synchronized void stopNavi() {
        navigating = false;
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        AMapNaviPath current;
        synchronized (this) {
            current = path;
            if (!navigating || current == null) {
                return;
            }
        }
        // Leaving the path starts no new route here, while the SDK recalculates one when the car
        // strays off it.
        LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
        List<NaviLatLng> coords = current.getCoordList();
        // the leg the car is on: the one whose end is nearest ahead of the car along the path
        int step = 0;
        double best = Double.MAX_VALUE;
        for (int i = 1; i < coords.size(); i++) {
            double d = AMapUtils.calculateLineDistance(here, latLng(coords.get(i - 1)))
                    + AMapUtils.calculateLineDistance(here, latLng(coords.get(i)))
                    - current.getSteps().get(i - 1).getLength();
            if (d < best) {
                best = d;
                step = i - 1;
            }
        }
        int stepLeft = (int) AMapUtils.calculateLineDistance(here, latLng(coords.get(step + 1)));
        int left = stepLeft;
        for (int i = step + 1; i < current.getSteps().size(); i++) {
            left += current.getSteps().get(i).getLength();
        }
        for (AMapNaviListener listener : listeners) {
            listener.onLocationChange(new AMapNaviLocation(latLng(here), location.getBearing()));
            // Times assume a constant 11 metres a second, where the SDK estimates them along the
            // road.
            listener.onNaviInfoUpdate(new NaviInfo(left, (int) (left / SPEED), step, stepLeft, (int) (stepLeft / SPEED)));
        }
        int[] wayPointIndex = current.getWayPointIndex();
        if (nextWayPoint < wayPointIndex.length
                && AMapUtils.calculateLineDistance(here, latLng(coords.get(wayPointIndex[nextWayPoint]))) <= ARRIVED) {
            for (AMapNaviListener listener : listeners) {
                listener.onArrivedWayPoint(nextWayPoint);
            }
            nextWayPoint++;
        }
        if (AMapUtils.calculateLineDistance(here, latLng(coords.get(coords.size() - 1))) <= ARRIVED) {
            stopNavi();
            for (AMapNaviListener listener : listeners) {
                listener.onArriveDestination();
            }
        }
    }

    private static LatLng latLng(NaviLatLng point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    private static NaviLatLng latLng(LatLng point) {
        return new NaviLatLng(point.latitude, point.longitude);
    }
}
