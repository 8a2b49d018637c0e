/*
 * Stand-in for the map SDK's map view (com.amap.api.maps, not available here; the map renderer is
 * not rebuilt): a plain view of its map that draws the visible lines as lines and the visible
 * markers as their icons (a dot when they have none), fitted to the view.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain View here, unlike the SDK's MapView, a FrameLayout that renders map tiles and needs its
 * onCreate, onResume, onPause and onDestroy calls.
 */
public class MapView extends View {
    private final AMap map = new AMap();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public AMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<LatLng> all = new ArrayList<>();
        for (Polyline line : map.getPolylines()) {
            if (line.isVisible()) {
                all.addAll(line.getPoints());
            }
        }
        for (Marker marker : map.getMapScreenMarkers()) {
            if (marker.isVisible() && marker.getPosition() != null) {
                all.add(marker.getPosition());
            }
        }
        if (all.isEmpty()) {
            return;
        }
        double south = 90, north = -90, west = 180, east = -180;
        for (LatLng point : all) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
        }
        // The view is fitted to every visible point, not to the camera set by moveCamera, while
        // the SDK's map shows the camera's region.
        float pad = 0.15f * Math.min(getWidth(), getHeight());
        double scale = Math.min((getWidth() - 2 * pad) / Math.max(east - west, 1e-6), (getHeight() - 2 * pad) / Math.max(north - south, 1e-6));
        float x0 = (float) (getWidth() / 2f - (east - west) * scale / 2);
        float y0 = (float) (getHeight() / 2f + (north - south) * scale / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline line : map.getPolylines()) {
            List<LatLng> points = line.getPoints();
            paint.setColor(line.getColor() == 0 ? Color.BLUE : line.getColor());
            paint.setStrokeWidth(Math.max(line.getWidth(), 4));
            for (int i = 1; line.isVisible() && i < points.size(); i++) {
                canvas.drawLine(x0 + (float) ((points.get(i - 1).longitude - west) * scale), y0 - (float) ((points.get(i - 1).latitude - south) * scale),
                        x0 + (float) ((points.get(i).longitude - west) * scale), y0 - (float) ((points.get(i).latitude - south) * scale), paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        for (Marker marker : map.getMapScreenMarkers()) {
            if (!marker.isVisible() || marker.getPosition() == null) {
                continue;
            }
            float x = x0 + (float) ((marker.getPosition().longitude - west) * scale);
            float y = y0 - (float) ((marker.getPosition().latitude - south) * scale);
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (icon != null) {
                // Marker rotation and info windows are not drawn here, unlike the SDK.
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, null);
            } else {
                canvas.drawCircle(x, y, 8, paint);
            }
        }
    }
}
