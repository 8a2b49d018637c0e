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
        JSONObject json = new JSONObject().put("type", "order").put("id", snapshot.a).put("ordertype", snapshot.b)
                .put("orderstatus", snapshot.c).put("position", MessageFactory.encodeLocation(snapshot.d))
                .put("time", snapshot.e);
        if (snapshot.g != null) {
            json.put("start", MessageFactory.encodeLocation(snapshot.g.getCoordinate()));
        }
        if (snapshot.h != null) {
            json.put("end", MessageFactory.encodeLocation(snapshot.h.getCoordinate()));
        }
        if (snapshot.i != null) {
            List<LatLng> points = new ArrayList<>();
            for (RouteWayPoint wayPoint : snapshot.i) {
                points.add(wayPoint.getPosition());
            }
            json.put("waypoints", MessageFactory.encodePoints(points));
        }
        return json;
    }
}
