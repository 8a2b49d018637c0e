/*
 * Robolectric tests that run a driver's route manager and, in some tests, a passenger's route
 * manager against the local trace server, then check what each side uploads, draws and reports.
 * Simulated GPS fixes move the driver. The tests set order states 1 to 4 on both managers in step,
 * and await keeps idling the main looper until the server's track or the map reaches the expected
 * state. Each test uses its own order id, and every server check reads the track stored under that
 * id. The helpers driver and passenger set a manager's fields directly, before the calls that use
 * them.
 */
package unnamed;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.col.trace.MessageFactory;
import com.amap.api.col.trace.NaviPathDetail;
import com.amap.api.col.trace.PushJsonBuilder;
import com.amap.api.col.trace.RouteSelectInfo;
import com.amap.api.col.trace.RouteBind;
import com.amap.api.col.trace.RouteCalc;
import com.amap.api.col.trace.RouteLinkList;
import com.amap.api.col.trace.TraceUploader;
import com.amap.api.col.trace.DeviceLocator;
import com.amap.api.col.trace.RouteOverlay;
import com.amap.api.col.trace.OrderChangeUpload;
import com.amap.api.col.trace.OrderChange;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.sctx.NaviPathInfo;
import com.amap.sctx.WayPointInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import servers.TraceServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouteSharingTest {
    /**
     * Three fixed points; the expected routes are exactly the two-point lists START→PICKUP and
     * PICKUP→DESTINATION, because drawn and uploaded points are compared to these lists with
     * equals.
     */
    static final LatLng START = new LatLng(39.900, 116.300);
    static final LatLng PICKUP = new LatLng(39.910, 116.300);
    static final LatLng DESTINATION = new LatLng(39.930, 116.330);
    private Application app;

    /** What the driver's manager tells its listener. */
    static class DriverEvents implements DriverRouteManager.RouteListener {
        /**
         * Reached only through the synchronized add and has, so a check made from await never
         * overlaps a callback appending to the list.
         */
        final List<String> events = new ArrayList<>();

        synchronized void add(String event) {
            events.add(event);
        }

        synchronized boolean has(String event) {
            return events.contains(event);
        }

        public void onCalculateRouteSuccess(int[] ids) {
            add("calculated");
        }

        public void onCalculateRouteFailure() {
            add("calculation failed");
        }

        public void onError(int code, String msg) {
            // Each error is recorded as "code N"; the tests look for specific codes such as 0,
            // 1004, 1005, 3005 and 3007.
            add("code " + code);
        }

        public void onArriveDestination() {
            add("at destination");
        }

        public void onArrivePickUpPosition() {
            add("at pickup");
        }

        /**
         * Returns false for every offered path list; nothing is recorded for it.
         */
        public boolean onSelectRoute(List<NaviPathInfo> paths) {
            return false;
        }

        /**
         * Records nothing, so no test can assert on status updates.
         */
        public void onRouteStatusChange(float distanceByGPS, long timeByGPS, float remainDistance, long remainTime) {
        }

        public void onArriveWayPoint(WayPointInfo info) {
            add("at way point");
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Fine location is granted before any manager exists, so the fixes simulated in fix can be
        // delivered to location requests.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TraceServer.start();
    }

    void fix(LatLng position) {
        // Builds a GPS fix with 5 m accuracy, stamped with the current wall-clock time.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling runs whatever the simulated fix posted to the main looper before fix returns, so
        // a later check sees its effects.
        shadowOf(getMainLooper()).idle();
    }

    /** Idles the clock the managers' handlers wait on until the condition holds. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        // Up to 150 rounds of 30 ms of real sleep plus 500 ms of looper time, which is about 4.5 s
        // real and 75 s simulated, before the AssertionError. The condition is checked first, so
        // one that already holds returns without idling.
        for (int i = 0; i < 150; i++) {
            if (condition.call()) {
                return;
            }
            // The real sleep gives threads outside the main looper time to progress; the idle then
            // advances handler messages scheduled on the paused clock.
            Thread.sleep(30);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        throw new AssertionError("never: " + what);
    }

    static JSONObject track(String orderId) {
        JSONObject track = TraceServer.track(orderId);
        // Before anything is uploaded the server has no track; an empty object makes optString
        // return "" and optInt return 0, so conditions simply stay false instead of throwing.
        return track == null ? new JSONObject() : track;
    }

    static boolean drawn(AMap map, List<LatLng> route) {
        for (Polyline line : map.getPolylines()) {
            // List equality checks order and exact coordinates, so a reversed or partly matching
            // line does not count.
            if (line.getPoints().equals(route)) {
                return true;
            }
        }
        return false;
    }

    static Marker marker(AMap map, String title) {
        for (Marker marker : map.getMapScreenMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        // Returns null when no marker has this exact title; callers that chain getPosition only do
        // so after await has seen the marker.
        return null;
    }

    DriverRouteManager driver(AMap map, String orderId, DriverEvents events) throws Exception {
        // Builds the driver with null options.
        return driver(map, orderId, events, null);
    }

    DriverRouteManager driver(AMap map, String orderId, DriverEvents events, BitmapResources options) throws Exception {
        DriverRouteManager driver = new DriverRouteManager(app, map, options);
        // Listener and both POIs are assigned before setOrder, so the pickup and destination are
        // already in place when the order is set.
        driver.listener = events;
        driver.startPoi = new Poi("pickup", PICKUP, null);
        driver.endPoi = new Poi("destination", DESTINATION, null);
        driver.setOrder(new PassengerRouteInfo(orderId));
        return driver;
    }

    /** A passenger's manager with the order set as the business layer sets it. */
    PassengerRouteManager passenger(AMap map, String orderId) {
        PassengerRouteManager passenger = new PassengerRouteManager(app, map, null);
        passenger.orderId = orderId;
        passenger.pickupPosition = PICKUP;
        passenger.destinationPosition = DESTINATION;
        // The overlay is built with the same pickup and destination set on the manager just above.
        passenger.routeOverlay = new RouteOverlay(app, map, passenger.config, PICKUP, DESTINATION, passenger.pushListener, false);
        // The adapter is an inner instance of this passenger manager; the first test waits for the
        // car marker's info window it supplies.
        map.setInfoWindowAdapter(passenger.new CarInfoWindowAdapter());
        passenger.traceClient.setSession(new PassengerRouteInfo(orderId));
        passenger.traceClient.sendSctxTrace(orderId, 0);
        return passenger;
    }

    @Test
    public void driverOrderThroughItsStatesIsDrawnOnThePassengersMap() throws Exception {
        fix(START);
        AMap driverMap = new AMap();
        AMap passengerMap = new AMap();
        final DriverEvents events = new DriverEvents();
        DriverRouteManager driver = driver(driverMap, "o-e2e", events);
        final PassengerRouteManager passenger = passenger(passengerMap, "o-e2e");

        // States run 1 to the pickup, 2 waiting, 3 to the destination and 4 ended, each set on the
        // driver and then on the passenger.
        driver.setOrderState(1);
        passenger.setOrderState(1);
        // The driver's first fix was START, so the uploaded points must be the encoded list START,
        // PICKUP exactly.
        await("route to the pickup uploaded", () -> MessageFactory.encodePoints(Arrays.asList(START, PICKUP))
                .equals(track("o-e2e").optString("points")));
        assertTrue(drawn(driverMap, Arrays.asList(START, PICKUP)));
        await("passenger sees the route and the car", () -> drawn(passengerMap, Arrays.asList(START, PICKUP))
                && marker(passengerMap, "car") != null && marker(passengerMap, "car").getInfoWindow() != null);
        // The car marker sits at the driver's last fix, START.
        assertEquals(START, marker(passengerMap, "car").getPosition());

        // A fix at the pickup has to raise the pickup arrival before state 2 is set.
        fix(PICKUP);
        await("arrival at the pickup", () -> events.has("at pickup"));
        driver.setOrderState(2);
        passenger.setOrderState(2);
        await("waiting uploaded", () -> track("o-e2e").optInt("orderstatus") == 2);
        // Track size at the waiting state; the end of the test needs it to have grown by the time
        // of state 4.
        int positions = TraceServer.traceSize("o-e2e");

        driver.setOrderState(3);
        passenger.setOrderState(3);
        await("route to the destination uploaded", () -> MessageFactory.encodePoints(Arrays.asList(PICKUP, DESTINATION))
                .equals(track("o-e2e").optString("points")) && track("o-e2e").optInt("orderstatus") == 3);
        await("passenger sees the new route", () -> drawn(passengerMap, Arrays.asList(PICKUP, DESTINATION)));
        // No fix was sent after PICKUP, so the car marker is still there when the second route
        // appears.
        assertEquals(PICKUP, marker(passengerMap, "car").getPosition());
        // Once the trip to the destination starts, the driver's "start" marker is hidden.
        assertTrue(!marker(driverMap, "start").isVisible());
        await("passenger's selectable route", () -> passenger.selectRouteManager.selectRoute.getPaths() != null);
        // The first selectable path must be the same two points as the drawn route.
        assertEquals(Arrays.asList(PICKUP, DESTINATION), passenger.selectRouteManager.selectRoute.getPaths().get(0).getPoints());

        fix(DESTINATION);
        await("arrival at the destination", () -> events.has("at destination"));
        driver.setOrderState(4);
        passenger.setOrderState(4);
        await("end uploaded", () -> track("o-e2e").optInt("orderstatus") == 4);
        // A fix was sent between waiting and the end (DESTINATION), so more trace positions must
        // be stored than at state 2.
        assertTrue(TraceServer.traceSize("o-e2e") > positions);
    }

    @Test
    public void passengerChangeIsPushedToTheDriverWhoDrivesThroughIt() throws Exception {
        // The driver starts at the pickup in state 3, so its initial route runs from PICKUP to
        // DESTINATION.
        fix(PICKUP);
        final DriverEvents events = new DriverEvents();
        DriverRouteManager driver = driver(new AMap(), "o-change", events);
        driver.setOrderState(3);
        await("route to the destination", () -> track("o-change").optString("points").length() > 0);
        LatLng wayPoint = new LatLng(39.920, 116.310);
        LatLng newDestination = new LatLng(39.940, 116.340);
        OrderChange change = new OrderChange();
        change.orderId = "o-change";
        change.wayPoints = Arrays.asList(wayPoint);
        // The new end points begin at the pickup; the expected route is PICKUP, the way point,
        // then the new destination, in that order.
        change.endPoints = Arrays.asList(PICKUP, newDestination);
        TraceUploader passengerSide = new TraceUploader(app);
        // The change comes from a separate uploader acting as the passenger and reaches the driver
        // only through the trace server.
        passengerSide.uploadTrackAsync(new OrderChangeUpload(change));
        await("route through the way point to the new destination", () -> MessageFactory.encodePoints(
                Arrays.asList(PICKUP, wayPoint, newDestination)).equals(track("o-change").optString("points")));
        // Both codes must be reported while the change is applied.
        assertTrue(events.has("code 1004") && events.has("code 1005"));
        AMapNaviStep toWayPoint = driver.naviEngine.getNaviPath().getSteps().get(0);
        // The first step of the new path is the leg to the way point, so its length must equal the
        // way point's recorded distance.
        assertEquals(toWayPoint.getLength(), driver.wayPointManager.getWayPoints().get(0).getDistance());
        fix(wayPoint);
        await("way point reached", () -> events.has("at way point"));
    }

    @Test
    public void driverLocatesAgainForTheOrderAfterAnEndedOne() throws Exception {
        DriverRouteManager driver = driver(new AMap(), "o-ended", new DriverEvents());
        // The order ends before the next one is set, and no fix has been sent yet in this test.
        driver.setOrderState(4);
        driver.setOrder(new PassengerRouteInfo("o-next"));
        fix(PICKUP);
        // The fix sent after the new order must still update the driver's last location.
        assertEquals(PICKUP, driver.lastLocation);
    }

    @Test
    public void answeredUploadsWithoutAConfiguredIntervalKeepTheDefault() throws Exception {
        fix(START);
        BitmapResources options = new BitmapResources();
        // A zero interval here stands for one that is not configured.
        options.requestInterval = 0;
        DriverEvents events = new DriverEvents();
        DriverRouteManager driver = driver(new AMap(), "o-interval", events, options);
        driver.setOrderState(1);
        await("upload answered", () -> events.has("code 0"));
        // After an answered upload (code 0), the interval is 10000 rather than the configured 0.
        assertEquals(10000, driver.requestInterval);
    }

    @Test
    public void driverTakesTheRouteThePassengerBound() throws Exception {
        fix(PICKUP);
        TraceUploader passengerSide = new TraceUploader(app);
        RouteCalc calc = new RouteCalc(PICKUP, DESTINATION);
        // Each answer is appended, so the first result holds the candidate routes and the second
        // answers the bind.
        final List<Object> answers = new ArrayList<>();
        passengerSide.setCallback(new TraceUploader.TraceCallback() {
            public void onDataType(String dataType) {
            }

            // Synchronized on this callback; the lambdas passed to await read answers only through
            // its size.
            public synchronized void onResult(Object result, int code, int errCode, String message) {
                answers.add(result);
            }

            public void onConnected() {
            }

            public void onDisconnected() {
            }
        });
        passengerSide.calculateRouteForSelect(calc);
        await("candidate routes", () -> answers.size() > 0);
        // The second candidate (index 1) is taken, so the server must offer at least two routes.
        NaviPathDetail overTheCorner = ((RouteLinkList) answers.get(0)).linkItems.get(1);
        RouteBind bind = new RouteBind();
        bind.setOrderId("o-bound");
        // The route id of that candidate is bound to the order the driver will take.
        bind.setRouteId(overTheCorner.getRouteId());
        passengerSide.calculateRouteForSelect(bind);
        await("bound", () -> answers.size() > 1);

        final DriverEvents events = new DriverEvents();
        DriverRouteManager driver = driver(new AMap(), "o-bound", events);
        // Push is enabled before state 3, and the driver then has to report 3005 and upload the
        // bound candidate's points rather than its own route.
        driver.isPushEnabled = true;
        driver.setOrderState(3);
        await("bound route restored and uploaded", () -> events.has("code 3005")
                && MessageFactory.encodePoints(overTheCorner.getPoints()).equals(track("o-bound").optString("points")));
    }

    @Test
    public void driverSeesThePassengerAndOpensNavigation() throws Exception {
        fix(START);
        AMap driverMap = new AMap();
        BitmapResources options = new BitmapResources();
        // Auto push is on for the driver so it can show the passenger's uploaded location.
        options.autoPushEnabled = true;
        DriverRouteManager driver = driver(driverMap, "o-meet", new DriverEvents(), options);
        PassengerRouteManager passenger = passenger(new AMap(), "o-meet");
        passenger.config.uploadPassengerLocation = true;
        passenger.locationSource = DeviceLocator.create(app);
        passenger.locationSource.addListener(passenger.locationListener);
        passenger.locationSource.start();
        driver.setOrderState(1);
        passenger.setOrderState(1);
        // A point just off the pickup, so the passenger marker's expected position is distinct
        // from PICKUP.
        final LatLng waitingAt = new LatLng(39.911, 116.301);
        fix(waitingAt);
        await("passenger shown to the driver", () -> marker(driverMap, "passenger") != null
                && waitingAt.equals(marker(driverMap, "passenger").getPosition()));

        driver.startRouteActivity(app, null, new DriverRouteManager.NaviOptions());
        // Navigation opened during state 1 ends at the pickup.
        assertEquals(PICKUP, AmapNaviPage.getInstance().getShownParams().getEnd().getCoordinate());
    }

    @Test
    public void passengerWithoutServerTrackFallsBackToALocalRoute() throws Exception {
        AMap map = new AMap();
        PassengerRouteManager passenger = passenger(map, "o-unknown");
        final List<Integer> codes = new ArrayList<>();
        passenger.routeStatusListener = new PassengerRouteManager.RouteStatusListener() {
            public void onDriverPositionChange(LatLng position) {
            }

            public synchronized void onError(int code, String message) {
                codes.add(code);
            }

            public void onRouteStatusChange(int orderState, float progress, long elapsed, float distance, long time) {
            }
        };
        // No fix is sent in this test, so the car position comes from this provider alone.
        passenger.positionProvider = () -> START;
        passenger.setOrderState(1);
        // The order id is unknown to the server, so each answer comes back without a track until
        // the manager draws the route locally.
        await("local route after ten answers without a track", () -> drawn(map, Arrays.asList(START, PICKUP)));
        // Locks the same object as the synchronized onError, so reading codes cannot overlap a
        // callback adding to it.
        synchronized (passenger.routeStatusListener) {
            // Code 1002 first appears at index 10, after ten earlier codes, and the first two of
            // those are 2001.
            assertEquals(10, codes.indexOf(1002));
            assertEquals(Arrays.asList(2001, 2001), codes.subList(0, 2));
        }
    }

    @Test
    public void driverAnswersThePassengersRouteChoiceWithItsId() throws Exception {
        fix(PICKUP);
        final DriverEvents events = new DriverEvents();
        DriverRouteManager driver = driver(new AMap(), "o-choice", events);
        driver.setOrderState(3);
        final List<RouteSelectInfo> answers = new ArrayList<>();
        TraceUploader passengerSide = new TraceUploader(app);
        passengerSide.setCallback(new TraceUploader.TraceCallback() {
            public void onDataType(String dataType) {
            }

            public synchronized void onResult(Object result, int code, int errCode, String message) {
                // Only answers with code 20008 are kept, as RouteSelectInfo; other results are
                // ignored.
                if (code == 20008) {
                    answers.add((RouteSelectInfo) result);
                }
            }

            public void onConnected() {
            }

            public void onDisconnected() {
            }
        });
        passengerSide.setSession(new PassengerRouteInfo("o-choice"));
        // The passenger side joins the order's session before it sends the choice.
        passengerSide.sendSctxTrace("o-choice", 0);
        await("driver's route", () -> track("o-choice").optString("points").length() > 0);
        // The choice names the path the driver is currently navigating, by its id.
        String pathId = String.valueOf(driver.naviEngine.getNaviPath().getPathid());
        // "choice-1" is the value the driver has to send back in its answer.
        passengerSide.uploadSctxTrace(PushJsonBuilder.buildSelectPathJson(pathId, "choice-1", 0, 0, "select route"), 1);
        await("driver's answer", () -> answers.size() > 0);
        assertTrue(events.has("code 3007"));
        assertEquals("choice-1", answers.get(0).getInfo());
        // The answer carries the same 3007 that the driver reported to its listener.
        assertEquals(3007, answers.get(0).getErrorCode());
    }
}
