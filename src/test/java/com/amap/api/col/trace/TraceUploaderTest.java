/*
 * Robolectric tests of TraceUploader against the local TraceServer, which setUp starts. The
 * uploader helper builds an uploader with a Recorder callback and a PassengerRouteInfo session for
 * an order id, and for user type 0 or 1 it opens the push connection through sendSctxTrace. Each
 * test then triggers uploads, pushes, route requests or location reports. It waits on the recorder
 * through await or awaitEvent for a given callback code or event, then checks the result object
 * and the error code. tearDown releases every uploader made by the helper.
 */
package com.amap.api.col.trace;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.sctx.CarInfo;
import com.autonavi.amap.mapcore.Inner_3dMap_location;

import org.json.JSONObject;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import servers.LoopbackServer;
import servers.TraceServer;
import unnamed.PassengerRouteInfo;
import unnamed.PassengerRouteManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TraceUploaderTest {
    private Application app;
    /**
     * Every uploader that the helper makes or that a test adds, so tearDown can release it and no
     * push line outlives its test.
     */
    private final List<TraceUploader> uploaders = new ArrayList<>();

    /** Records what a TraceUploader hands its callback. */
    static class Recorder implements TraceUploader.TraceCallback {
        /**
         * One entry per onResult call, as {result, requestCode, errCode, message}; tests read
         * index 1 for the code and index 2 for the error code.
         */
        final List<Object[]> results = new ArrayList<>();
        /**
         * Connection events and, as "type " plus the name, each data type the uploader reports.
         */
        final List<String> events = new ArrayList<>();

        /**
         * Callbacks arrive on the uploader's own threads while the test thread reads the lists, so
         * every access locks the recorder.
         */
        @Override
        public synchronized void onDataType(String dataType) {
            events.add("type " + dataType);
        }

        @Override
        public synchronized void onResult(Object result, int requestCode, int errCode, String message) {
            results.add(new Object[]{result, requestCode, errCode, message});
        }

        @Override
        public synchronized void onConnected() {
            events.add("connected");
        }

        @Override
        public synchronized void onDisconnected() {
            events.add("disconnected");
        }

        /**
         * Returns the first result with that request code, or null; an earlier result with the
         * same code hides later ones, which is why tests clear results before waiting for a
         * repeat.
         */
        synchronized Object[] find(int code) {
            for (Object[] result : results) {
                if ((int) result[1] == code) {
                    return result;
                }
            }
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        
        // Each test below uses a distinct order id, keeping its data apart from other tests' data
        // on this server.
        TraceServer.start();
    }

    @After
    public void tearDown() {
        // Runs after every test, so uploaders of a failed test are released too.
        for (TraceUploader uploader : uploaders) {
            uploader.release();
        }
    }

    TraceUploader uploader(Recorder recorder, String orderId, int userType) {
        TraceUploader uploader = new TraceUploader(app);
        uploaders.add(uploader);
        uploader.setCallback(recorder);
        PassengerRouteInfo session = new PassengerRouteInfo(orderId);
        uploader.setSession(session);
        // A negative user type skips sendSctxTrace and leaves the uploader without a push
        // connection, for tests that only make requests.
        if (userType >= 0) {
            uploader.sendSctxTrace(orderId, userType);
        }
        return uploader;
    }

    /** Waits for the callback to get the code, idling the clock that the delayed deliveries wait on. */
    static Object[] await(Recorder recorder, int code) throws InterruptedException {
        // Up to 100 rounds: about 5 s of real time and 20 s of the paused main-looper clock.
        for (int i = 0; i < 100; i++) {
            Object[] result = recorder.find(code);
            if (result != null) {
                return result;
            }
            Thread.sleep(50);
            // Robolectric runs main-looper posts, delayed ones included, only when the test idles
            // the looper; without this, a delivery waiting on the clock never happens.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // Gives the number of results seen, which tells a missing code apart from no callbacks at
        // all.
        throw new AssertionError("no result " + code + " in " + recorder.results.size() + " results");
    }

    /**
     * Waits until the event has occurred at least count times; earlier occurrences stay in the
     * list, so a second connect needs count 2.
     */
    static void awaitEvent(Recorder recorder, String event, int count) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // Counting holds the recorder's lock, so a callback can't add to the list
            // mid-iteration.
            synchronized (recorder) {
                int n = 0;
                for (String e : recorder.events) {
                    n += e.equals(event) ? 1 : 0;
                }
                if (n >= count) {
                    return;
                }
            }
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        throw new AssertionError("no " + event + " in " + recorder.events);
    }

    @Test
    public void pushConnectionConnectsAndComesBackAfterADrop() throws Exception {
        Recorder driver = new Recorder();
        uploader(driver, "o-connect", 1);
        awaitEvent(driver, "connected", 1);
        // The server closes its push lines; the uploader must report the drop and then connect
        // again by itself.
        TraceServer.dropPushConnections();
        awaitEvent(driver, "disconnected", 1);
        awaitEvent(driver, "connected", 2);
    }

    @Test
    public void closingOnTheMainThreadEndsThePushLineFromTheWorker() throws Exception {
        Recorder passenger = new Recorder();
        TraceUploader passengerSide = uploader(passenger, "o-close", 0);
        awaitEvent(passenger, "connected", 1);
        // Kept so that finally can put it back, since the default selector is JVM-wide and would
        // otherwise affect later tests.
        ProxySelector system = ProxySelector.getDefault();
        // as on Android, no connection from the main thread
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // HTTP connections opened through java.net consult the default ProxySelector, so
                // any connection the main thread opens fails here as it would on a device.
                if (Looper.getMainLooper().isCurrentThread()) {
                    throw new NetworkOnMainThreadException();
                }
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            // Called on the test thread, which is the main looper's thread, so release must end
            // the server-side line without connecting from here.
            passengerSide.release();
            // Polls for up to 5 s until the server's count for this order falls to zero.
            for (int i = 0; i < 100 && TraceServer.lines("o-close") > 0; i++) {
                Thread.sleep(50);
            }
            assertEquals(0, TraceServer.lines("o-close"));
        } finally {
            ProxySelector.setDefault(system);
        }
    }

    /**
     * Builds a track upload with a fixed distance of 900 and duration of 80; the passenger's later
     * query checks that 900 comes back as the remaining distance.
     */
    static TrackOrderInfo track(String orderId, int status, LatLng position, List<LatLng> points, String traffic) {
        TrackOrderInfo info = new TrackOrderInfo();
        info.orderId = orderId;
        info.orderStatus = status;
        info.position = position;
        info.points = points;
        info.trafficStatus = traffic;
        info.distance = 900;
        info.duration = 80;
        return info;
    }

    @Test
    public void driverUploadsAndPassengerQueriesTrackWithDrivenTrace() throws Exception {
        Recorder driver = new Recorder();
        Recorder passenger = new Recorder();
        TraceUploader driverSide = uploader(driver, "o-track", 1);
        TraceUploader passengerSide = uploader(passenger, "o-track", 0);
        awaitEvent(passenger, "connected", 1);
        LatLng a = new LatLng(39.90, 116.40), a2 = new LatLng(39.905, 116.40);
        LatLng b = new LatLng(39.91, 116.40), c = new LatLng(39.92, 116.40);
        // Four uploads in state 3: positions a and a2 without a route, then b with traffic
        // "0,1,1", then b with the route from b to c.
        assertTrue(driverSide.uploadRouteTrack(new RouteHolder(track("o-track", 3, a, null, null))));
        assertTrue(driverSide.uploadRouteTrack(new RouteHolder(track("o-track", 3, a2, null, null))));
        assertTrue(driverSide.uploadRouteTrack(new RouteHolder(track("o-track", 3, b, null, "0,1,1"))));
        assertTrue(driverSide.uploadRouteTrack(new RouteHolder(track("o-track", 3, b, Arrays.asList(b, c), null))));
        // The driver's own callbacks for the uploads report error code 0.
        assertEquals(0, (int) await(driver, 20007)[2]);
        assertEquals(0, (int) await(driver, 20006)[2]);
        assertEquals(0, (int) await(driver, 20002)[2]);

        // each upload is pushed to the passenger as a "0_1" track
        RouteTrackResult pushed = (RouteTrackResult) await(passenger, 20001)[0];
        assertEquals(3, pushed.orderStatus);

        // Cleared so that await below finds the query's answer and not an earlier push with the
        // same code, 20001.
        passenger.results.clear();
        passengerSide.queryRouteTrack(new TrackQuery("o-track", 0, "19700101000000", "19700101000000", 0, true, 3));
        Object[] answer = await(passenger, 20001);
        RouteTrackResult result = (RouteTrackResult) answer[0];
        assertEquals(0, (int) answer[2]);
        // The query returns the last uploaded route and position, plus the distance of 900 set by
        // track.
        assertEquals(Arrays.asList(b, c), result.points);
        assertEquals(b, result.position);
        assertEquals(900, result.remainingDistance);
        // the driven trace up to the route's start
        assertEquals(Arrays.asList(a, a2), result.historyPoints);
    }

    @Test
    public void exchangeReachesTheOtherPartyWithItsReplyId() throws Exception {
        Recorder driver = new Recorder();
        Recorder passenger = new Recorder();
        uploader(driver, "o-exchange", 1);
        TraceUploader passengerSide = uploader(passenger, "o-exchange", 0);
        awaitEvent(driver, "connected", 1);
        // The passenger sends a select-path command for route 1001 with command id cmd-1. The
        // sender gets 20015 with error code 10000, and the driver gets 20008 carrying the command
        // id as its info, plus a dt_selectpath data type.
        passengerSide.uploadSctxTrace(PushJsonBuilder.buildSelectPathJson("1001", "cmd-1", 0, 0, "select route"), 1);
        assertEquals(10000, (int) await(passenger, 20015)[2]);
        RouteSelectInfo selected = (RouteSelectInfo) await(driver, 20008)[0];
        assertEquals("1001", selected.getSelectRouteId());
        assertEquals("cmd-1", selected.getInfo());
        awaitEvent(driver, "type dt_selectpath", 1);

        // The async send of an alert with code 3004 reaches the driver as a PushError with that
        // code, under data type dt_alert.
        passengerSide.sendSctxTraceAsync(PushJsonBuilder.buildAlertJson("cmd-2", 1, 3004, "failed"), 0);
        PushError alert = (PushError) await(driver, 20016)[0];
        assertEquals(3004, alert.getErrorCode());
        awaitEvent(driver, "type dt_alert", 1);
    }

    @Test
    public void pushesOfOneTypeWithin100msCollapseButChangesDoNot() throws Exception {
        Recorder driver = new Recorder();
        Recorder passenger = new Recorder();
        uploader(driver, "o-collapse", 1);
        TraceUploader passengerSide = uploader(passenger, "o-collapse", 0);
        awaitEvent(driver, "connected", 1);
        // Two rounds, each sending an alert and an order change with a different way point.
        for (int i = 0; i < 2; i++) {
            passengerSide.uploadSctxTrace(PushJsonBuilder.buildAlertJson("cmd-" + i, 1, 3004, "failed"), 0);
            OrderChange change = new OrderChange();
            change.orderId = "o-collapse";
            change.wayPoints = Arrays.asList(new LatLng(39.9 + i, 116.4));
            passengerSide.uploadTrackAsync(new OrderChangeUpload(change));
        }
        // both arrive within the 100 ms that the deliveries wait
        Thread.sleep(1000);
        // Idles the main clock past the delivery wait, then gives background work another 200 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(200);
        int alerts = 0, changes = 0;
        for (Object[] result : driver.results) {
            alerts += (int) result[1] == 20016 ? 1 : 0;
            changes += (int) result[1] == 20004 ? 1 : 0;
        }
        // Expected: one 20016 for the two alerts, but two 20004 for the two order changes.
        assertEquals(1, alerts);
        assertEquals(2, changes);
    }

    @Test
    public void messagesKeptWhileAwayArriveAfterTheUnreadCount() throws Exception {
        Recorder passenger = new Recorder();
        TraceUploader passengerSide = uploader(passenger, "o-unread", 0);
        Recorder driver = new Recorder();
        TraceUploader driverSide = uploader(driver, "o-unread", 1);
        awaitEvent(driver, "connected", 1);
        // The driver goes offline before the passenger changes the end points, so the change has
        // to wait on the server.
        driverSide.disconnect();
        OrderChange change = new OrderChange();
        change.orderId = "o-unread";
        change.endPoints = Arrays.asList(new LatLng(39.91, 116.41), new LatLng(39.95, 116.45));
        passengerSide.uploadTrackAsync(new OrderChangeUpload(change));
        assertEquals(10000, (int) await(passenger, 20005)[2]);
        // Reconnecting delivers the waiting change as a 20004 push whose points are the new end
        // points and whose end info is non-empty.
        driverSide.sendSctxTrace("o-unread", 1);
        PushDataInfo pushed = (PushDataInfo) await(driver, 20004)[0];
        assertEquals(change.endPoints, pushed.poiPoints);
        assertTrue(pushed.getEndInfo().length() > 0);
    }

    @Test
    public void routeIsCalculatedBoundQueriedAndRestored() throws Exception {
        Recorder passenger = new Recorder();
        Recorder driver = new Recorder();
        // Both sides skip the push connection; this test only makes requests.
        TraceUploader passengerSide = uploader(passenger, "o-route", -1);
        TraceUploader driverSide = uploader(driver, "o-route", -1);
        LatLng start = new LatLng(39.90, 116.40), end = new LatLng(39.95, 116.45);
        RouteCalc calc = new RouteCalc(start, end);
        calc.setOrderId("o-route");
        // The calculation answers 20011 with two paths, the first running straight from start to
        // end and marked selected.
        passengerSide.calculateRouteForSelect(calc);
        Object[] calculated = await(passenger, 20011);
        List<NaviPathDetail> paths = ((RouteLinkList) calculated[0]).linkItems;
        assertEquals(10000, (int) calculated[2]);
        assertEquals(2, paths.size());
        assertEquals(Arrays.asList(start, end), paths.get(0).getPoints());
        assertTrue(paths.get(0).isSelected());

        // Before any bind, the bound-route query answers 20012 with a null result.
        driverSide.sendCustomData("o-route");
        assertEquals(null, await(driver, 20012)[0]);
        // Cleared so that the next 20012 found is the answer after binding.
        driver.results.clear();

        RouteBind bind = new RouteBind();
        bind.setOrderId("o-route");
        bind.setRouteId(paths.get(1).getRouteId());
        bind.setOrderStatus(3);
        // Binds the second path to the order in state 3; the passenger gets 20014 with error code
        // 10000.
        passengerSide.calculateRouteForSelect(bind);
        assertEquals(10000, (int) await(passenger, 20014)[2]);

        driverSide.sendCustomData("o-route");
        RouteIdInfo bound = (RouteIdInfo) await(driver, 20012)[0];
        assertEquals(paths.get(1).getRouteId(), bound.routeId);

        PushTaskConfig restore = new PushTaskConfig();
        restore.setRouteId(bound.routeId);
        // Restoring by that route id answers 20013 with the end point and the route's points as
        // UTF-8 bytes, encoded as MessageFactory.encodePoints encodes them.
        driverSide.calculateRouteForSelect(restore);
        RouteRestoreData data = (RouteRestoreData) await(driver, 20013)[0];
        assertEquals(MessageFactory.encodePoints(paths.get(1).getPoints()), new String(data.routeBytes, "utf-8"));
        assertEquals(end, data.endPoint);

        // An unknown route id makes the bind answer 20014 with error code 30001; results are
        // cleared first so that await doesn't find the earlier 20014.
        RouteBind unknown = new RouteBind();
        unknown.setOrderId("o-route");
        unknown.setRouteId("no-such-route");
        passenger.results.clear();
        passengerSide.calculateRouteForSelect(unknown);
        assertEquals(30001, (int) await(passenger, 20014)[2]);
    }

    @Test
    public void garbageRouteAnswerIsNoSuccess() throws Exception {
        // The calc endpoint answers 502 with an HTML page; the calculation must then answer 20011
        // with error code -1, not a success code.
        LoopbackServer.register("/v1/route/calc", exchange -> LoopbackServer.respond(exchange, 502,
                "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8), "text/html"));
        Recorder passenger = new Recorder();
        RouteCalc calc = new RouteCalc(new LatLng(39.90, 116.40), new LatLng(39.95, 116.45));
        calc.setOrderId("o-502");
        uploader(passenger, "o-502", -1).calculateRouteForSelect(calc);
        assertEquals(-1, (int) await(passenger, 20011)[2]);
    }

    @Test
    public void passengerLocationIsUploadedPushedAndQueried() throws Exception {
        Recorder driver = new Recorder();
        Recorder passenger = new Recorder();
        TraceUploader driverSide = uploader(driver, "o-user", 1);
        TraceUploader passengerSide = uploader(passenger, "o-user", 0);
        awaitEvent(driver, "connected", 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.93);
        fix.setLongitude(116.43);
        fix.setAccuracy(12);
        // The passenger's fix at 39.93, 116.43 with 12 m accuracy goes up wrapped in
        // Inner_3dMap_location. The sender gets 20018 with 10000, and the driver receives it
        // pushed as 20019 with data type 0_3.
        passengerSide.uploadUserInfo("o-user", new Inner_3dMap_location(fix));
        assertEquals(10000, (int) await(passenger, 20018)[2]);
        assertEquals(new LatLng(39.93, 116.43), ((UserInfoData) await(driver, 20019)[0]).location);
        awaitEvent(driver, "type 0_3", 1);
        // Cleared so that the query's 20019 isn't confused with the push.
        driver.results.clear();

        // The driver's query for the stored passenger info answers 20019 with the same position
        // and accuracy.
        driverSide.calculateRouteForSelect(new UserInfoQueryParam("o-user"));
        UserInfoData queried = (UserInfoData) await(driver, 20019)[0];
        assertEquals(new LatLng(39.93, 116.43), queried.location);
        assertEquals(12, queried.accuracy, 0.01);
    }

    @Test
    public void vehiclePositionGoesOutWithItsOwnSpeedBearingAndAccuracy() throws Exception {
        Recorder driver = new Recorder();
        TraceUploader driverSide = uploader(driver, "o-vehicle", -1);
        PassengerRouteInfo session = new PassengerRouteInfo("o-vehicle");
        session.carInfo = new CarInfo();
        session.carInfo.vehicleId = "car-7";
        // Replaces the helper's session with one carrying vehicle id car-7, under which the server
        // files the report.
        driverSide.setSession(session);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setSpeed(8);
        fix.setBearing(90);
        fix.setAccuracy(5);
        // The fix's speed 8, bearing 90 and accuracy 5 must reach the server unchanged, together
        // with the session's order id.
        driverSide.uploadLocation(fix);
        JSONObject vehicle = null;
        // Polls the server for up to 5 s; if no report arrives, vehicle stays null and the asserts
        // fail with a NullPointerException.
        for (int i = 0; i < 100 && vehicle == null; i++) {
            Thread.sleep(50);
            vehicle = TraceServer.vehicle("car-7");
        }
        assertEquals(8, vehicle.getDouble("speed"), 0.01);
        assertEquals(90, vehicle.getDouble("bearing"), 0.01);
        assertEquals(5, vehicle.getDouble("accuracy"), 0.01);
        assertEquals("o-vehicle", vehicle.getString("orderId"));
    }

    @Test
    public void localDriveAndWalkRoutesAreCalculated() throws Exception {
        PassengerRouteManager manager = new PassengerRouteManager(app, null, null);
        // The manager's own trace client is added to the list so that tearDown releases it.
        uploaders.add(manager.traceClient);
        Recorder recorder = new Recorder();
        manager.traceClient.setCallback(recorder);
        final LatLng driverAt = new LatLng(39.90, 116.40);
        // Supplies a fixed driver position, so the drive route starts from a known point.
        manager.positionProvider = new PassengerRouteManager.PositionProvider() {
            @Override
            public LatLng getCurrentPosition() {
                return driverAt;
            }
        };
        manager.pickupPosition = new LatLng(39.92, 116.42);
        // Order state 1 with a pickup set: starting the recording must give a drive route, 20009,
        // whose first step's first traffic segment ends at the pickup latitude.
        manager.orderState = 1;
        manager.traceClient.startRecording();
        assertTrue(manager.traceClient.isRecording());
        DriveRouteResult drive = (DriveRouteResult) await(recorder, 20009)[0];
        List<LatLonPoint> leg = drive.getPaths().get(0).getSteps().get(0).getTMCs().get(0).getPolyline();
        assertEquals(39.92, leg.get(leg.size() - 1).getLatitude(), 1e-9);

        // With the endpoints set and false as the third argument, a walk route comes back as 20010
        // with one path.
        manager.traceClient.setRouteEndpoints(manager.pickupPosition, driverAt, false);
        WalkRouteResult walk = (WalkRouteResult) await(recorder, 20010)[0];
        assertEquals(1, walk.getPaths().size());
        manager.traceClient.stopRecording();
        assertTrue(!manager.traceClient.isRecording());
    }

    @Test
    public void parserTellsTheDataTypes() throws Exception {
        PassengerRouteInfo session = new PassengerRouteInfo("o-parse");
        // Each row holds the msgType, the arg JSON, the data type that parse must report and the
        // callback code it maps to.
        String[][] cases = {
                {"0", "{\"dataType\":\"0_0\",\"data\":{\"startInfo\":\"116.4,39.9\"}}", "0_0", "20004"},
                {"0", "{\"dataType\":\"0_1\",\"data\":{\"position\":\"116.4,39.9\"}}", "0_1", "20001"},
                {"1", "{\"dataType\":\"0_2\"}", "0_2", "20001"},
                {"0", "{\"dataType\":\"0_3\",\"data\":{\"location\":\"116.4,39.9\"}}", "0_3", "20019"},
                {"0", "{\"dataType\":\"dt_selectpath\",\"cmdid\":\"c\",\"data\":{\"selectRouteId\":\"1\"}}", "dt_selectpath", "20008"},
                {"0", "{\"dataType\":\"dt_alert\",\"data\":{\"errcode\":1}}", "dt_alert", "20016"},
        };
        for (String[] c : cases) {
            // Wraps the arg as a string field in an envelope with tm, msgType and app, the shape
            // that parse reads.
            String json = new JSONObject().put("tm", 5).put("msgType", c[0]).put("app", "a").put("arg", c[1]).toString();
            PushMessage message = PushMessageParser.parse(c[0], json, session);
            assertEquals(c[2], message.getDataType());
            assertEquals(Integer.parseInt(c[3]), message.getCode());
        }
        // An envelope without arg parses to null.
        assertEquals(null, PushMessageParser.parse("0", "{\"msgType\":\"0\"}", session));
    }
}
