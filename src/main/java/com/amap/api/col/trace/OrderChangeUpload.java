package com.amap.api.col.trace;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The upload of a passenger's change of the order, which the server pushes to the driver.
 */
public class OrderChangeUpload extends OrderUpload {
    private final OrderChange change;

    public OrderChangeUpload(OrderChange change) {
        this.change = change;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject().put("type", "change").put("id", change.orderId).put("mode", change.mode);
        if (change.wayPoints != null) {
            json.put("startInfo", MessageFactory.encodePoints(change.wayPoints));
        }
        if (change.endPoints != null) {
            json.put("endInfo", MessageFactory.encodePoints(change.endPoints));
        }
        return json;
    }
}
