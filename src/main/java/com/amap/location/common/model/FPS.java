/*
 * Holds a fingerprint as Wi-Fi and cell lists and converts it to and from a JSON object with keys
 * wifi, cells and nbr. fromJSONObject reads exactly the layout toJSONObject writes. Both cell
 * lists share one per-cell form through toJSON and fromJSON. clone copies the three lists into new
 * ones but shares the Wifi and Cell items, whose fields are all final.
 */
package com.amap.location.common.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A scan fingerprint: the Wi-Fi access points and the cells seen at one place.
 */
public class FPS implements Cloneable {
    public WifiStatus wifiStatus = new WifiStatus();
    public CellStatus cellStatus = new CellStatus();

    @Override
    public FPS clone() {
        FPS copy = new FPS();
        // The copy's lists are fresh, so adding to or removing from a clone leaves the original's
        // lists as they were.
        copy.wifiStatus.wifiList.addAll(wifiStatus.wifiList);
        copy.cellStatus.cellStateList.addAll(cellStatus.cellStateList);
        copy.cellStatus.neighbors.addAll(cellStatus.neighbors);
        return copy;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONArray wifis = new JSONArray();
        for (Wifi wifi : wifiStatus.wifiList) {
            wifis.put(new JSONObject().put("mac", wifi.mac).put("rssi", wifi.rssi));
        }
        return new JSONObject().put("wifi", wifis).put("cells", toJSON(cellStatus.cellStateList))
                .put("nbr", toJSON(cellStatus.neighbors));
    }

    public static FPS fromJSONObject(JSONObject json) throws JSONException {
        FPS fps = new FPS();
        // getJSONArray, getString and getInt throw on a missing key or a wrong type, so an
        // incomplete JSON fails the whole parse rather than giving a partial FPS.
        JSONArray wifis = json.getJSONArray("wifi");
        for (int i = 0; i < wifis.length(); i++) {
            fps.wifiStatus.wifiList.add(new Wifi(wifis.getJSONObject(i).getString("mac"), wifis.getJSONObject(i).getInt("rssi")));
        }
        // Serving cells and neighbors use the same per-cell fields, so one helper fills either
        // list.
        fromJSON(json.getJSONArray("cells"), fps.cellStatus.cellStateList);
        fromJSON(json.getJSONArray("nbr"), fps.cellStatus.neighbors);
        return fps;
    }

    private static JSONArray toJSON(List<Cell> cells) throws JSONException {
        JSONArray array = new JSONArray();
        for (Cell cell : cells) {
            array.put(new JSONObject().put("mcc", cell.mcc).put("mnc", cell.mnc).put("lac", cell.lac)
                    .put("cid", cell.cid).put("rssi", cell.rssi));
        }
        return array;
    }

    private static void fromJSON(JSONArray array, List<Cell> cells) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject cell = array.getJSONObject(i);
            cells.add(new Cell(cell.getInt("mcc"), cell.getInt("mnc"), cell.getInt("lac"), cell.getInt("cid"), cell.getInt("rssi")));
        }
    }

    public static class WifiStatus {
        /**
         * Private with a getter, unlike the public cell lists; FPS still reaches it directly
         * because an outer class may read its nested classes' private members.
         */
        private final List<Wifi> wifiList = new ArrayList<>();

        public List<Wifi> getWifiList() {
            return wifiList;
        }

        public int numWiFis() {
            return wifiList.size();
        }
    }

    public static class CellStatus {
        /** The cells the device is registered on; the first is the serving cell. */
        public final List<Cell> cellStateList = new ArrayList<>();
        public final List<Cell> neighbors = new ArrayList<>();
    }

    public static class Wifi {
        public final String mac;
        public final int rssi;

        public Wifi(String mac, int rssi) {
            this.mac = mac;
            this.rssi = rssi;
        }
    }

    public static class Cell {
        public final int mcc;
        public final int mnc;
        public final int lac;
        public final int cid;
        public final int rssi;

        public Cell(int mcc, int mnc, int lac, int cid, int rssi) {
            this.mcc = mcc;
            this.mnc = mnc;
            this.lac = lac;
            this.cid = cid;
            this.rssi = rssi;
        }

        /** "mcc-mnc-lac-cid", the cell's identity. */
        public String key() {
            // rssi is left out, so two readings of the same cell at different strengths give the
            // same key; for example 460, 0, 4096 and 12 give "460-0-4096-12".
            return mcc + "-" + mnc + "-" + lac + "-" + cid;
        }
    }
}
