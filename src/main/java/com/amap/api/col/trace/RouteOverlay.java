/*
 * Draws and keeps up to date one shared route on an AMap: route lines, driven trace, the walk line
 * and markers for pickup, destination, car, passenger and way points. drawRoute stores the
 * RouteStore, redraws the lines only when asked or when none are drawn, then moves the car;
 * focusRoute, redraw and drawTraffic later reuse that stored route. Methods that change the map
 * are synchronized or pass to one that is, keeping map objects and the lists tracking them in
 * step.
 */
package com.amap.api.col.trace;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapResources;

/**
 * The shared route on the map: the route line coloured by traffic (or the selectable routes), the
 * driven trace, the car with its info window, pickup, destination, way points, the passenger and
 * the passenger's walk to the pickup.
 */
public class RouteOverlay {
    /** Colours of the traffic statuses 0 to 4; -1 (none) draws like 0. */
    private static final int[] TRAFFIC_COLORS = {Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED, Color.rgb(128, 0, 0)};
    /**
     * Grey marks the driven part; light grey marks routes that are not focused in multi-route
     * mode.
     */
    private static final int PASSED_COLOR = Color.GRAY;
    private static final int OTHER_ROUTE_COLOR = Color.LTGRAY;
    private final AMap map;
    private final BitmapResources options;
    private final boolean isDriver;
    private final RouteFocusListener focusListener;
    private final List<Polyline> routeLines = new ArrayList<>();
    private final List<Marker> wayPointMarkers = new ArrayList<>();
    private Polyline passedLine;
    private Polyline walkLine;
    private Marker startMarker;
    private Marker endMarker;
    private Marker carMarker;
    private Marker passengerMarker;
    /**
     * The last route given to drawRoute; while it is null, redraw, focusRoute and drawTraffic draw
     * nothing.
     */
    private RouteStore route;
    /**
     * Each six-argument drawRoute call overwrites this; the shorter overloads pass the current
     * value, so it carries over.
     */
    private boolean multiRoute;
    /**
     * Only the single traffic-coloured route follows this flag; multi-route lines and the driven
     * trace draw regardless, and changing it redraws nothing until lines are drawn again.
     */
    private boolean routeVisible = true;
    private String focusedRouteId;
    /**
     * Padding given to newLatLngBoundsRect by zoomToSpan; all zero until setBoundsPadding.
     */
    private int left, right, top, bottom;
    private int animationMillis;

    public RouteOverlay(Context context, AMap map, BitmapResources options, LatLng start, LatLng end, RouteFocusListener focusListener,
              boolean isDriver) {
        this.map = map;
        this.options = options;
        this.focusListener = focusListener;
        this.isDriver = isDriver;
        // pickup, destination and car are there from the start, hidden until they get a position
        startMarker = map.addMarker(new MarkerOptions().title("start").icon(options.startIcon));
        startMarker.setVisible(false);
        endMarker = map.addMarker(new MarkerOptions().title("end").icon(options.endIcon));
        endMarker.setVisible(false);
        // moveMarker shows a hidden marker the first time it gets a position, judged by
        // getPosition() being null; a null start or end leaves it hidden.
        setStartPosition(start);
        setEndPosition(end);
        // Only drawRoute, with a route position, ever makes the car visible.
        carMarker = map.addMarker(new MarkerOptions().title("car").icon(options.carIcon));
        carMarker.setVisible(false);
    }

    public void drawRoute(RouteStore route, boolean routeChanged, boolean isCarpool, boolean showInfoWindow) {
        drawRoute(route, routeChanged, isCarpool, showInfoWindow, multiRoute, animationMillis);
    }

    public void drawRoute(RouteStore route, boolean routeChanged, boolean isCarpool, boolean showInfoWindow, boolean multiRoute) {
        drawRoute(route, routeChanged, isCarpool, showInfoWindow, multiRoute, animationMillis);
    }

    /** How long the car takes to move to a new position when the route does not say. */
    public void setAnimationTime(int animationMillis) {
        this.animationMillis = animationMillis;
    }

    /** Draws the route; the line only when it changed or none is drawn. The map does not animate. */
    public synchronized void drawRoute(RouteStore route, boolean routeChanged, boolean isCarpool, boolean showInfoWindow,
                               boolean multiRoute, int animationMillis) {
        this.route = route;
        this.multiRoute = multiRoute;
        // A false routeChanged still draws when routeLines is empty: the first call, after
        // clearRoute, or every call while a hidden single route leaves no lines. The driven trace
        // is redrawn only with the lines, so an unchanged route keeps its old trace.
        if (routeChanged || routeLines.isEmpty()) {
            drawLines();
        }
        LatLng position = route.getPosition();
        if (position != null) {
            carMarker.setPosition(position);
            carMarker.setVisible(true);
            // Without a route position the car keeps its last place and angle.
            carMarker.setRotateAngle(route.getBearing());
            // A false flag does not close an open window; showInfoWindow(false) does.
            if (showInfoWindow) {
                carMarker.showInfoWindow();
            }
        }
    }

    private void drawLines() {
        // Old polylines are removed first, because routeLines and passedLine only track the latest
        // ones.
        removeRouteLines();
        List<NaviPathDetail> paths = route.getPaths();
        if (multiRoute && paths != null && !paths.isEmpty()) {
            for (NaviPathDetail path : paths) {
                // A path with an id is focused only when it equals focusedRouteId, so before any
                // focusRoute call none with an id is; only id-less paths use their selected flag.
                // Example: ids "1" and "2" with focus "2" draw "2" blue and "1" light grey.
                boolean focused = path.getRouteId() != null ? path.getRouteId().equals(focusedRouteId) : path.isSelected();
                // Paths with fewer than two points get no line.
                if (path.getPoints() != null && path.getPoints().size() > 1) {
                    routeLines.add(line(path.getPoints(), focused ? TRAFFIC_COLORS[0] : OTHER_ROUTE_COLOR));
                }
            }
        } else if (route.getPoints() != null && route.getPoints().size() > 1 && routeVisible) {
            // drawTraffic clears routeLines again and colours the one route by its spans.
            drawTraffic(route.getTraffic());
        }
        if (route.getPassedPoints() != null && route.getPassedPoints().size() > 1) {
            passedLine = line(route.getPassedPoints(), PASSED_COLOR);
        }
    }

    private Polyline line(List<LatLng> points, int color) {
        return map.addPolyline(new PolylineOptions().addAll(points).color(color).width(options.lineWidth));
    }

    /** Colours the route line by the traffic spans; one plain line without them. */
    public synchronized void drawTraffic(List<TrafficSpan> traffic) {
        // Needs a stored route of at least two points; otherwise the lines already drawn stay.
        if (route == null || route.getPoints() == null || route.getPoints().size() < 2) {
            return;
        }
        for (Polyline line : routeLines) {
            line.remove();
        }
        routeLines.clear();
        List<LatLng> points = route.getPoints();
        if (traffic == null || traffic.isEmpty()) {
            routeLines.add(line(points, TRAFFIC_COLORS[0]));
            return;
        }
        for (TrafficSpan span : traffic) {
            // Span indexes are clamped to the points. Example: start 3, end 10 over 8 points gives
            // end 7 and subList(3, 8), five points; a span whose end is not above its start is
            // dropped.
            int start = Math.max(0, span.start);
            int end = Math.min(points.size() - 1, span.end);
            if (end > start) {
                // Status is clamped to 0..4, so -1 draws like 0 and 7 like 4; end + 1 keeps the
                // end point, so neighbouring spans share a point and join.
                routeLines.add(line(points.subList(start, end + 1), TRAFFIC_COLORS[Math.max(0, Math.min(4, span.status))]));
            }
        }
    }

    /** Pickup. */
    public synchronized void setStartPosition(LatLng start) {
        startMarker = moveMarker(startMarker, start, "start", options.startIcon);
    }

    /** Destination. */
    public synchronized void setEndPosition(LatLng end) {
        endMarker = moveMarker(endMarker, end, "end", options.endIcon);
    }

    private Marker moveMarker(Marker marker, LatLng position, String title, BitmapDescriptor icon) {
        // A null position leaves the marker as it is, even when that is null.
        if (position == null) {
            return marker;
        }
        // Without a marker, as for the passenger at first, one is created at the position.
        if (marker == null) {
            return map.addMarker(new MarkerOptions().position(position).title(title).icon(icon));
        }
        if (marker.getPosition() == null) {
            marker.setVisible(true);
        }
        marker.setPosition(position);
        return marker;
    }

    /** Focuses the route with this id among the selectable routes. */
    public synchronized void focusRoute(String routeId) {
        // The id is kept in single-route mode too and applies when multi-route lines are next
        // drawn.
        focusedRouteId = routeId;
        if (route != null && multiRoute) {
            drawLines();
        }
    }

    /** Shows the selectable routes instead of the one route. */
    public synchronized void setMultiRoute(boolean multiRoute) {
        // Nothing on the map changes until lines are next drawn, and a drawRoute call with its own
        // multiRoute overrides this.
        this.multiRoute = multiRoute;
    }

    public synchronized void setRouteVisible(boolean visible) {
        routeVisible = visible;
    }

    /** The passenger's walk to the pickup. */
    public synchronized void drawWalkLine(List<LatLng> points) {
        // Removing first keeps a single walk line on the map.
        removeWalkLine();
        walkLine = line(points, Color.CYAN);
    }

    /** Clears the route lines before a new route. */
    public synchronized void clearRoute() {
        // Markers stay; the next drawRoute finds routeLines empty and draws even with routeChanged
        // false.
        removeRouteLines();
    }

    /** The order's state: from 3 on the pickup is passed and its marker is hidden. */
    public synchronized void setOrderState(int orderState) {
        // Lower states never show the pickup again: once hidden, no method makes it visible, since
        // moveMarker only shows a marker without a position.
        if (orderState >= 3) {
            hideStartMarker();
        }
    }

    public synchronized void drawWayPoints(List<RouteWayPoint> wayPoints) {
        // Every call removes all old markers first, so each call must pass every way point still
        // to show.
        for (Marker marker : wayPointMarkers) {
            marker.remove();
        }
        wayPointMarkers.clear();
        if (wayPoints != null) {
            for (RouteWayPoint wayPoint : wayPoints) {
                // Arrived way points get no marker.
                if (!wayPoint.isArrived()) {
                    wayPointMarkers.add(map.addMarker(new MarkerOptions().position(wayPoint.getPosition()).title("way point").icon(options.wayPointIcon)));
                }
            }
        }
    }

    /** The passenger's position. */
    public synchronized void setPassengerPosition(LatLng position) {
        passengerMarker = moveMarker(passengerMarker, position, "passenger", options.passengerIcon);
    }

    public void updatePassengerPosition(LatLng position) {
        // Same as setPassengerPosition, taken through its lock.
        setPassengerPosition(position);
    }

    /** Draws the last route again. */
    public synchronized void redraw() {
        if (route != null) {
            drawLines();
        }
    }

    public synchronized void showInfoWindow(boolean showInfoWindow) {
        if (carMarker != null) {
            if (showInfoWindow) {
                carMarker.showInfoWindow();
            } else {
                carMarker.hideInfoWindow();
            }
        }
    }

    /**
     * Returned as BasePointOverlay, the car marker's base type.
     */
    public BasePointOverlay getCarMarker() {
        return carMarker;
    }

    public Marker getStartMarker() {
        return startMarker;
    }

    public Marker getEndMarker() {
        return endMarker;
    }

    public synchronized void removeWalkLine() {
        if (walkLine != null) {
            walkLine.remove();
            walkLine = null;
        }
    }

    /** Hides the pickup. */
    public synchronized void hideStartMarker() {
        if (startMarker != null) {
            startMarker.setVisible(false);
        }
    }

    /** Removes the route line and the driven trace. */
    public synchronized void removeRouteLines() {
        for (Polyline line : routeLines) {
            line.remove();
        }
        routeLines.clear();
        if (passedLine != null) {
            passedLine.remove();
            passedLine = null;
        }
    }

    /** The order ended: the route lines and the walk go. */
    public synchronized void removeLines() {
        removeRouteLines();
        removeWalkLine();
    }

    /** Moves the camera over all that is drawn, inside the padding. */
    public synchronized void zoomToSpan() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        boolean any = false;
        // Every marker on screen counts, including ones this overlay did not add; of the lines
        // only routeLines count, not the walk or driven trace.
        for (Marker marker : map.getMapScreenMarkers()) {
            if (marker.getPosition() != null) {
                builder.include(marker.getPosition());
                any = true;
            }
        }
        for (Polyline line : routeLines) {
            for (LatLng point : line.getPoints()) {
                builder.include(point);
                any = true;
            }
        }
        // With nothing to include the camera stays, so empty bounds are never built.
        if (any) {
            map.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), left, right, top, bottom));
        }
    }

    /** Takes everything it drew off the map. */
    public synchronized void destroy() {
        removeLines();
        // drawWayPoints(null) only removes the way point markers.
        drawWayPoints(null);
        // The fields still point at these markers after they are removed.
        for (Marker marker : new Marker[]{startMarker, endMarker, carMarker, passengerMarker}) {
            if (marker != null) {
                marker.remove();
            }
        }
    }

    public synchronized void setBoundsPadding(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }
}
