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
        JSONObject json = new JSONObject().put("type", "change").put("id", change.a).put("mode", change.d);
        if (change.b != null) {
            json.put("startInfo", MessageFactory.encodePoints(change.b));
        }
        if (change.c != null) {
            json.put("endInfo", MessageFactory.encodePoints(change.c));
        }
        return json;
    }
}
