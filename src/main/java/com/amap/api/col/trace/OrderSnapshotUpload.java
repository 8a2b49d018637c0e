/*
 * Builds the JSON for a driver's order snapshot upload. Type "order", id, order type, state,
 * encoded position and time are always put; start, end and way points are added only when the
 * snapshot has them, so a server reading it must treat those three keys as optional.
 */
package com.amap.api.col.trace;

import com.amap.api.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The upload of a driver's order snapshot.
 */
public class OrderSnapshotUpload extends OrderUpload {
    private final OrderSnapshot snapshot;

    public OrderSnapshotUpload(OrderSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject().put("type", "order").put("id", snapshot.orderId).put("ordertype", snapshot.orderType)
                .put("orderstatus", snapshot.orderState).put("position", MessageFactory.encodeLocation(snapshot.position))
                .put("time", snapshot.time);
        if (snapshot.start != null) {
            json.put("start", MessageFactory.encodeLocation(snapshot.start.getCoordinate()));
        }
        if (snapshot.end != null) {
            json.put("end", MessageFactory.encodeLocation(snapshot.end.getCoordinate()));
        }
        if (snapshot.wayPoints != null) {
            // Only the positions are sent: the arrived flag of each RouteWayPoint is dropped, so
            // with two way points, one already arrived, both still go out in the list.
            List<LatLng> points = new ArrayList<>();
            for (RouteWayPoint wayPoint : snapshot.wayPoints) {
                points.add(wayPoint.getPosition());
            }
            json.put("waypoints", MessageFactory.encodePoints(points));
        }
        return json;
    }
}
