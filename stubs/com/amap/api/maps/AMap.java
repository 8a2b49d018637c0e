/*
 * Stand-in for the map SDK's map (com.amap.api.maps.AMap, not available here): it keeps what is
 * added to it (markers, polylines, the camera's bounds and the info window adapter) so that what
 * the app draws can be read off it.
 */
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private LatLngBounds cameraBounds;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface ImageInfoWindowAdapter extends InfoWindowAdapter {
        long getInfoWindowUpdateTime();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public synchronized Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public synchronized Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    /** Called by a marker or polyline that removes itself. */
    public synchronized void remove(Object overlay) {
        markers.remove(overlay);
        polylines.remove(overlay);
    }

    /** Removes every marker and line. */
    public synchronized void clear() {
        markers.clear();
        polylines.clear();
    }

    public synchronized List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public synchronized List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Where a tap on an info window goes, or null. */
    public OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return infoWindowClickListener;
    }

    public void moveCamera(CameraUpdate update) {
        cameraBounds = update.bounds;
    }

    /** Moves the camera at once: there is no screen to animate on. */
    public void animateCamera(CameraUpdate update, long duration, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** The bounds the camera was last moved to, or null. */
    public LatLngBounds getCameraBounds() {
        return cameraBounds;
    }
}
