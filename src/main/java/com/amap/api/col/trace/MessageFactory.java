/*
 * Static helpers shared by the request and push code. Each string encoder has a decoder that reads
 * the same text form, so an encode and its decode must change together. Decoders split on fixed
 * separators and parse numbers directly, so malformed text throws instead of being skipped.
 * isEmpty guards decodeLocation, decodePoints, decodeNaviPaths and parseTraffic. The answer
 * parsers turn a JSON object into the SDK's result types, and queryPassedTrack runs a trace search
 * directly.
 */
package com.amap.api.col.trace;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.sctx.NaviPathInfo;
import com.amap.sctx.UserInfo;
import com.amap.sctx.trace.SCTXTraceLocation;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol's encodings and parsers. A point is "lng,lat"; a point list joins points with ';';
 * a route is "routeId!distance!time!toll!lights!selected!points" and routes join with '|'; a
 * traffic list is "start,end,status" joined with ';'; times are yyyyMMddHHmmss. Exchange bodies are
 * Base64, upload bodies AES-encrypted with the protocol key.
 */
public class MessageFactory {
    /** The protocol's AES key for upload bodies. */
    public static final String UPLOAD_KEY = "sctx.trace.key.1";
    /**
     * Shared by formatTime and parseTime; each call builds its own SimpleDateFormat, because that
     * class is not thread-safe to share.
     */
    private static final String TIME_FORMAT = "yyyyMMddHHmmss";
    /** Metres within which two end points count as the same, and a car as on a path. */
    private static final float NEAR = 50f;

    public static boolean isEmpty(String text) {
        // Besides null and "", the literal texts "null", "{}" and "[]" count as empty; for
        // example, optString on a JSON null field yields "null".
        return TextUtils.isEmpty(text) || "null".equals(text) || "{}".equals(text) || "[]".equals(text);
    }

    // ---- points

    public static String encodeLocation(LatLng point) {
        // Longitude comes first, with six decimals and a US locale so the decimal mark is a dot. A
        // null point encodes as "", which decodeLocation reads back as null.
        return point == null ? "" : String.format(Locale.US, "%.6f,%.6f", point.longitude, point.latitude);
    }

    public static LatLng decodeLocation(String text) {
        if (isEmpty(text) || !text.contains(",")) {
            return null;
        }
        String[] parts = text.split(",");
        // parts[1] is latitude and parts[0] is longitude, matching encodeLocation; "116.4,39.9"
        // gives LatLng(39.9, 116.4).
        return new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0]));
    }

    public static String encodePoints(List<LatLng> points) {
        StringBuilder sb = new StringBuilder();
        for (LatLng point : points) {
            // The ';' goes only between points, so a one-point list has none.
            sb.append(sb.length() > 0 ? ";" : "").append(encodeLocation(point));
        }
        return sb.toString();
    }

    static List<LatLng> decodePoints(String text) {
        List<LatLng> points = new ArrayList<>();
        if (!isEmpty(text)) {
            for (String part : text.split(";")) {
                // Each part goes through decodeLocation, so a part without a comma adds null to
                // the list instead of being dropped.
                points.add(decodeLocation(part));
            }
        }
        return points;
    }

    public static String encodeAccuracy(double accuracy) {
        // One decimal place, e.g. 8.76 becomes "8.8".
        return String.format(Locale.US, "%.1f", accuracy);
    }

    public static List<LatLng> toLatLngList(List<SCTXTraceLocation> locations) {
        List<LatLng> points = new ArrayList<>();
        for (SCTXTraceLocation location : locations) {
            points.add(location.getLocation());
        }
        return points;
    }

    /** Degrees clockwise from north, from the first point toward the second. */
    public static float calculateBearing(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        // atan2 gives -180 to 180 degrees; adding 360 and taking the remainder maps this to 0 to
        // 360, so -90 (due west) becomes 270.
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    public static boolean isSamePosition(LatLng a, LatLng b) {
        // Exact equality, unlike isSameEndPoint; two nulls count as the same.
        return a == null ? b == null : a.equals(b);
    }

    /** Whether two end points lie within 50 m of each other. */
    public static boolean isSameEndPoint(LatLng a, LatLng b) {
        // A null on either side is never the same end point.
        return a != null && b != null && AMapUtils.calculateLineDistance(a, b) <= NEAR;
    }

    /** Whether two point lists hold the same points in the same order; null counts as empty. */
    public static boolean isSamePoints(List<LatLng> a, List<LatLng> b) {
        List<LatLng> empty = new ArrayList<>();
        // List.equals makes order matter, and a null list equals an empty one.
        return (a == null ? empty : a).equals(b == null ? empty : b);
    }

    public static boolean isSameWayPoints(List<RouteWayPoint> a, List<RouteWayPoint> b) {
        // Only positions are compared; every other way point field is ignored.
        return isSamePoints(positions(a), positions(b));
    }

    private static List<LatLng> positions(List<RouteWayPoint> wayPoints) {
        List<LatLng> points = new ArrayList<>();
        if (wayPoints != null) {
            for (RouteWayPoint wayPoint : wayPoints) {
                points.add(wayPoint.getPosition());
            }
        }
        return points;
    }

    // ---- routes and traffic

    public static String encodeNaviPaths(List<NaviPathDetail> paths) {
        StringBuilder sb = new StringBuilder();
        for (NaviPathDetail path : paths) {
            // The fields are joined with '!' in the order decodeNaviPaths reads them. selected is
            // written as 1 or 0, and a null point list leaves the last field empty.
            sb.append(sb.length() > 0 ? "|" : "").append(path.getRouteId()).append('!').append(path.getDistance())
                    .append('!').append(path.getEstimatedTime()).append('!').append(path.getTollCost())
                    .append('!').append(path.getTrafficLightCount()).append('!').append(path.isSelected() ? 1 : 0)
                    .append('!').append(path.getPoints() == null ? "" : encodePoints(path.getPoints()));
        }
        return sb.toString();
    }

    static List<NaviPathDetail> decodeNaviPaths(String text) {
        List<NaviPathDetail> paths = new ArrayList<>();
        if (isEmpty(text)) {
            return paths;
        }
        for (String item : text.split("\\|")) {
            // The -1 limit keeps trailing empty fields, so a route with no points still yields
            // seven fields; fields[6] is then "" and decodes to an empty list.
            String[] fields = item.split("!", -1);
            NaviPathDetail path = new NaviPathDetail();
            path.setRouteId(fields[0]);
            path.setDistance(Integer.parseInt(fields[1]));
            path.setEstimatedTime(Integer.parseInt(fields[2]));
            path.setTollCost(Integer.parseInt(fields[3]));
            path.setTrafficLightCount(Integer.parseInt(fields[4]));
            path.setSelected("1".equals(fields[5]));
            path.setPoints(decodePoints(fields[6]));
            paths.add(path);
        }
        return paths;
    }

    public static List<NaviPathInfo> toNaviPathInfos(List<NaviPathDetail> paths) {
        // Copies into a new list of the parent type; null stays null.
        return paths == null ? null : new ArrayList<NaviPathInfo>(paths);
    }

    /** Where the car stands on the path: non-null when it is within 50 m of it. */
    public static Object locateOnPath(List<LatLng> path, RouteStore route, boolean routeUpdated, boolean strict) {
        Pair<Integer, LatLng> nearest = SpatialRelationUtil.calShortestDistancePoint(path, route.getPosition());
        // The Pair from calShortestDistancePoint is returned unchanged only when its point lies
        // within 50 m of the car. A car 80 m off the line gives null.
        return nearest != null && AMapUtils.calculateLineDistance(nearest.second, route.getPosition()) <= NEAR ? nearest : null;
    }

    public static String encodeTraffic(List<TrafficSpan> spans) {
        StringBuilder sb = new StringBuilder();
        for (TrafficSpan span : spans) {
            // Each span is "start,end,status", the form that parseTraffic reads back.
            sb.append(sb.length() > 0 ? ";" : "").append(span.start).append(',').append(span.end).append(',').append(span.status);
        }
        return sb.toString();
    }

    public static List<TrafficSpan> parseTraffic(String text) {
        List<TrafficSpan> spans = new ArrayList<>();
        if (!isEmpty(text)) {
            for (String part : text.split(";")) {
                String[] fields = part.split(",");
                spans.add(new TrafficSpan(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]), Integer.parseInt(fields[2])));
            }
        }
        return spans;
    }

    /** The status of a route-search traffic span: smooth 1, slow 2, jam 3, heavy 4, else 0. */
    public static int parseTmcStatus(String status) {
        // indexOf gives -1 for any other text, so the +1 maps an unknown or null status to 0 and
        // maps "jam" (index 2) to 3.
        int index = java.util.Arrays.asList("smooth", "slow", "jam", "heavy").indexOf(status);
        return index + 1;
    }

    // ---- order points

    /** Way points, pickup and destination: "points|pickup|destination". */
    public static String encodeExtraInfo(ExtraInfo info) {
        List<LatLng> wayPoints = positions(info.getWayPoints());
        // There are always three parts, even when some are empty: no way points, no pickup and a
        // destination give "||lng,lat".
        return encodePoints(wayPoints) + "|" + encodeLocation(info.getStartPoint()) + "|" + encodeLocation(info.getEndPoint());
    }

    static ExtraInfo decodeExtraInfo(String text) {
        // The -1 limit keeps the empty parts, so "||lng,lat" yields three parts: no way points, no
        // pickup, and the destination.
        String[] parts = text.split("\\|", -1);
        ExtraInfo info = new ExtraInfo();
        List<RouteWayPoint> wayPoints = new ArrayList<>();
        List<LatLng> points = decodePoints(parts[0]);
        for (int i = 0; i < points.size(); i++) {
            wayPoints.add(new RouteWayPoint(0, null, points.get(i), i));
        }
        info.setWayPoints(wayPoints);
        // The length checks let text holding only way points still decode, with the missing ends
        // left null.
        info.setStartPoint(parts.length > 1 ? decodeLocation(parts[1]) : null);
        info.setEndPoint(parts.length > 2 ? decodeLocation(parts[2]) : null);
        return info;
    }

    /** Riders: "userId!status!startIndex!endIndex!start!end" joined with '|'. */
    public static String encodeUserInfos(List<? extends UserInfo> users) {
        StringBuilder sb = new StringBuilder();
        for (UserInfo user : users) {
            // Six '!'-separated fields per rider, in the order decodeUserInfos reads them; null
            // points encode as empty fields.
            sb.append(sb.length() > 0 ? "|" : "").append(user.getUserId()).append('!').append(user.getOrderStatus())
                    .append('!').append(user.getStartWayPointIndex()).append('!').append(user.getEndWayPointIndex())
                    .append('!').append(encodeLocation(user.getStartPoint())).append('!').append(encodeLocation(user.getEndPoint()));
        }
        return sb.toString();
    }

    static List<UserInfo> decodeUserInfos(String text) {
        List<UserInfo> users = new ArrayList<>();
        for (String item : text.split("\\|")) {
            // The -1 limit keeps empty trailing fields, so a rider with no drop-off still has
            // fields[5], which decodes to null.
            String[] fields = item.split("!", -1);
            // Riders come back as plain UserInfo objects, not CarpoolUserInfo.
            UserInfo user = new UserInfo(fields[0], decodeLocation(fields[4]), decodeLocation(fields[5]));
            user.setOrderStatus(Integer.parseInt(fields[1]));
            user.setStartWayPointIndex(Integer.parseInt(fields[2]));
            user.setEndWayPointIndex(Integer.parseInt(fields[3]));
            users.add(user);
        }
        return users;
    }

    /** A carpool rider's part of the route: up to their pickup in state 1, else up to their drop-off. */
    public static List<LatLng> trimForUser(List<LatLng> points, UserInfo user, int orderState) {
        int end = orderState == 1 ? user.getStartWayPointIndex() : user.getEndWayPointIndex();
        // end is an index into points and the sublist includes it: with ten points and a pickup
        // index of 3 in state 1, the rider gets points 0 to 3. An index of 0, or one not below the
        // list size, gives null.
        return end > 0 && end < points.size() ? new ArrayList<>(points.subList(0, end + 1)) : null;
    }

    // ---- bodies and times

    public static byte[] encodeBytes(byte[] data) {
        // NO_WRAP keeps the Base64 output on a single line.
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] encrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(UPLOAD_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Any cipher failure becomes an unchecked exception, so callers have no checked
            // exception to handle.
            throw new IllegalStateException(e);
        }
    }

    public static String formatTime(long time) {
        // Formatted in the device's default time zone.
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date(time));
    }

    public static String currentTime() {
        return formatTime(System.currentTimeMillis());
    }

    /** Milliseconds of a yyyyMMddHHmmss time; 0 when it is not one. */
    public static long parseTime(String time) {
        try {
            return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            // A null time makes parse throw NullPointerException, which is caught here so that it
            // also yields 0.
            return 0;
        }
    }

    /** The push user id of this device in the order. */
    public static String buildId(String orderId, int userType, String deviceUuid) {
        // An order id that is null or empty gives null; otherwise order "A1", user type 1 and uuid
        // "u" give "A1_1_u".
        return TextUtils.isEmpty(orderId) ? null : orderId + "_" + userType + "_" + deviceUuid;
    }

    // ---- answers

    public static RouteLinkList parseLinkList(JSONObject data) {
        RouteLinkList list = new RouteLinkList();
        // Only the route list is filled. A missing "paths" key reads as "" and gives an empty
        // list.
        list.linkItems = decodeNaviPaths(data.optString("paths"));
        return list;
    }

    public static RouteRestoreData parseRestoreData(JSONObject data) {
        RouteRestoreData restore = new RouteRestoreData();
        restore.routeBytes = Base64.decode(data.optString("route"), Base64.NO_WRAP);
        restore.startPoint = decodeLocation(data.optString("start"));
        restore.endPoint = decodeLocation(data.optString("end"));
        return restore;
    }

    public static RouteIdInfo parseRouteIdInfo(JSONObject data) {
        RouteIdInfo info = new RouteIdInfo();
        info.routeId = data.optString("routeId");
        info.rank = data.optInt("rank");
        return info;
    }

    public static UserInfoData parseUserInfo(JSONObject data) {
        UserInfoData info = new UserInfoData();
        info.location = decodeLocation(data.optString("location"));
        info.time = data.optString("time");
        // A missing accuracy reads as 0.
        info.accuracy = data.optDouble("accuracy", 0);
        return info;
    }

    public static PushDataInfo parseDataInfo(JSONObject data) {
        PushDataInfo info = new PushDataInfo();
        // has is checked first, so a missing key leaves the field null rather than the "" that
        // optString would return.
        if (data.has("startInfo")) {
            info.startInfo = data.optString("startInfo");
            info.wayPoints = decodePoints(info.startInfo);
        }
        if (data.has("endInfo")) {
            info.endInfo = data.optString("endInfo");
            info.poiPoints = decodePoints(info.endInfo);
        }
        return info;
    }

    /**
     * The driver's track. Carpool orders (orderType 1) carry their riders in userinfos, normal
     * orders their trip points.
     */
    public static RouteTrackResult parseTrackResult(JSONObject data, int orderType, String userId) throws JSONException {
        RouteTrackResult result = new RouteTrackResult();
        // Every track parsed here gets the result type 20001.
        result.resultType = 20001;
        result.position = decodeLocation(data.optString("position"));
        result.direction = (float) data.optDouble("direction", 0);
        if (data.has("points")) {
            result.points = decodePoints(data.getString("points"));
        }
        String users = data.optString("userinfos");
        if (!isEmpty(users)) {
            // With orderType 1 the userinfos text is read as riders; otherwise it is read as
            // "points|pickup|destination". Only one of userInfos and extraInfo is set.
            if (orderType == 1) {
                result.userInfos = decodeUserInfos(users);
            } else {
                result.extraInfo = decodeExtraInfo(users);
            }
        }
        result.remainingDistance = data.optInt("distance");
        result.estimatedTime = data.optInt("duration");
        result.viaPointsTime = data.optString("routetime", null);
        // A missing order status reads as -1, while missing distance, duration, toll cost and
        // light count read as 0.
        result.orderStatus = data.optInt("orderstatus", -1);
        result.trafficStatus = data.optString("trafficstatus", null);
        result.tsTime = data.optString("tstime", null);
        result.uploadTime = data.optString("uploadtime", null);
        result.startTime = data.optString("starttime", null);
        result.dataVersion = data.optString("dataversion", null);
        // routeItemsTime is read only when navipaths is present.
        if (data.has("navipaths")) {
            result.routeItems = decodeNaviPaths(data.getString("navipaths"));
            result.routeItemsTime = data.optString("navipathstime", null);
        }
        result.tollCost = data.optInt("tollcost");
        result.trafficLightCount = data.optInt("trafficlightcount");
        return result;
    }

    /** The driver's trace of the order between two times (ms), from the trace search. */
    public static TraceQueryResult queryPassedTrack(Context context, String orderId, String sid, long start, long end) {
        TrackSearchParam param = new TrackSearchParam();
        param.key = AppKeyUtil.getAppKey(context);
        param.sid = sid;
        param.trackName = orderId;
        param.startTime = start;
        param.endTime = end;
        // Fixed search options: denoising and points turned on, driving mode.
        param.denoise = 1;
        param.mode = "driving";
        param.isPoints = 1;
        try {
            return (TraceQueryResult) new TrackSearchRequest(context, param).fetchResult();
        } catch (ServiceException e) {
            return null;
        }
    }
}
