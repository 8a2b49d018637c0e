/*
 * Drives the JS module "sctx" through the page's ajx context, the same way a JS page calls it,
 * with location simulated through the LocationManager shadow and TraceServer started before the
 * host activity. initOrder installs the module's order listener: a DriverRouteManager unless the
 * package type metadata is 2, in which case a PassengerRouteManager. Later setOrderState calls,
 * carrying the order id and a numeric state code, reach that listener. Route work runs on a
 * background thread, so tests poll with await, and some post to a manager's handler and wait until
 * the queued work has run.
 */
package com.autonavi.business.sctx;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.AmapRouteActivity;
import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.framework.PageHostActivity;
import com.autonavi.business.tts.PlaySoundUtils;
import com.autonavi.common.utils.RemotePackageConfig;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.common.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import servers.TraceServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The JS page's order calls through the page runtime's bridge to the driver's and the
 * passenger's route managers, which share the order through the route-sharing server.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleSCTXTest {
    static final LatLng PICKUP = new LatLng(39.91, 116.30);
    static final LatLng END = new LatLng(39.93, 116.33);
    /**
     * Order 7 has a pickup just north of the fix that setUp simulates and an end further
     * north-east. Its offset gives the passenger margins left 10, top 20, right 30, bottom 40.
     */
    static final String ORDER = "{\"orderId\":\"7\",\"orderType\":300,\"serviceType\":1,\"pickUpPos\":{\"lon\":116.30,"
            + "\"lat\":39.91},\"endPos\":{\"lon\":116.33,\"lat\":39.93},\"offset\":{\"left\":10,\"top\":20,\"right\":30,\"bottom\":40}}";
    private Application app;
    private Ajx3Page page;

    /** A JS function: what the Java side hands it. */
    static class Received implements JsFunctionCallback {
        final List<List<Object>> calls = new ArrayList<>();

        /**
         * Synchronized together with last(), because the route thread can call back while the test
         * thread reads. Each call is stored as one list of its arguments.
         */
        public synchronized Object callback(Object... args) {
            calls.add(Arrays.asList(args));
            return null;
        }

        public boolean isForMock() {
            return false;
        }

        /**
         * Parses the first argument of the latest call as a JSON string. Before any call it
         * returns an empty object, on which optInt gives 0.
         */
        synchronized JSONObject last() throws Exception {
            return calls.isEmpty() ? new JSONObject() : new JSONObject((String) calls.get(calls.size() - 1).get(0));
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Fine location is granted before the host activity starts, so the module can read the fix
        // 39.90, 116.30, which becomes the start of the driver's route to the pickup.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TraceServer.start();
        fix(39.90, 116.30);
        Robolectric.buildActivity(PageHostActivity.class).setup();
        page = (Ajx3Page) AMapPageUtil.getPageContext();
    }

    void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling the main looper delivers the location update before the caller continues.
        shadowOf(getMainLooper()).idle();
    }

    /** A call of the JS page to the module "sctx". */
    Object call(String method, Object... args) throws Exception {
        JSONArray array = new JSONArray();
        for (Object arg : args) {
            array.put(arg);
        }
        // invoke takes the module name, the method and all arguments packed into one JSONArray.
        return page.getAjxContext().invoke("sctx", method, array);
    }

    OnOrderStateChangeListener listener() {
        // The module's listener field holds the current route manager, and is null once the page
        // has finished.
        return ((ModuleSCTX) page.getAjxContext().getModule("sctx")).mOnOrderStateChangeListener;
    }

    unnamed.DriverRouteManager driver() {
        return ((DriverRouteManager) listener()).getDriverRouteManager();
    }

    unnamed.PassengerRouteManager passenger() throws Exception {
        // Package type 2 in the app metadata makes initOrder install a PassengerRouteManager.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt(RemotePackageConfig.KEY_PACKAGE_TYPE, 2);
        call("initOrder", ORDER);
        return ((PassengerRouteManager) listener()).getPassengerRouteManager();
    }

    static void await(String what, Callable<Boolean> condition) throws Exception {
        // Each of up to 100 rounds sleeps 30 ms of real time so the route thread can run, then
        // advances the main looper by 500 ms to run what it posted. The condition is checked once
        // more at the end, so a timeout fails with its description.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(30);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue("never: " + what, condition.call());
    }

    static boolean drawn(AMap map, List<LatLng> route) {
        for (Polyline line : map.getPolylines()) {
            // The polyline must hold exactly these points, in this order.
            if (line.getPoints().equals(route)) {
                return true;
            }
        }
        return false;
    }

    static Marker car(AMap map) {
        // The car is the screen marker titled "car"; the method returns null while none is shown.
        for (Marker marker : map.getMapScreenMarkers()) {
            if ("car".equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void driverOrderTellsJsWhatIsLeftAndLogsThePathInService() throws Exception {
        call("initOrder", ORDER);
        Received status = new Received();
        call("setOrderStatusCallback", status);
        // Setting the callback reports the order at once, with 0 remaining before any state is
        // set.
        assertEquals(0, status.last().getInt("remainingDistance"));
        // 35000 maps to SDK state 1, which starts the route from the fix to the pickup.
        call("setOrderState", "7", "35000");
        // The route thread reports the remaining values just before it draws the route.
        await("route to the pickup", () -> status.last().optInt("remainingDistance") > 1000
                && drawn(page.getMap(), Arrays.asList(new LatLng(39.90, 116.30), PICKUP)));
        assertEquals("7", status.last().getString("orderId"));
        // After 65000, which maps to state 3, the navigation path is logged under the ActionLog
        // tag.
        call("setOrderState", "7", "65000");
        await("path logged", () -> !ShadowLog.getLogsForTag("ActionLog").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("ActionLog").get(0).msg.startsWith("open_sdk_route navipath"));
    }

    @Test
    public void stateCodesMapOntoTheSdkStates() throws Exception {
        call("initOrder", ORDER);
        // Each pair is a JS code and the SDK state expected after it. 15000, 35000 and 45000 give
        // 1; 55000 and 95000 give 2; 65000 gives 3, and a following 0 still reads 3; 75000, 85000,
        // 100000 and 105000 give 4. Each code for 4 follows a 35000, so every one of them is seen
        // to change the state.
        int[][] codes = {{35000, 1}, {15000, 1}, {55000, 2}, {95000, 2}, {65000, 3}, {0, 3}, {45000, 1},
                {75000, 4}, {35000, 1}, {85000, 4}, {35000, 1}, {100000, 4}, {35000, 1}, {105000, 4}};
        for (int[] code : codes) {
            call("setOrderState", "7", String.valueOf(code[0]));
            assertEquals("after " + code[0], code[1], driver().orderState);
        }
    }

    @Test
    public void callsForAnotherOrderWithoutStateOrBeforeTheOrderAreIgnored() throws Exception {
        Received status = new Received();
        // Before initOrder, state and road calls are dropped, and setting the callback sends
        // nothing.
        call("setOrderState", "7", "35000");
        call("switchParallelRoad", 1);
        call("setOrderStatusCallback", status);
        assertTrue(status.calls.isEmpty());
        call("initOrder", ORDER);
        // initOrder reports the new order to the callback that was already set.
        assertEquals("7", status.last().getString("orderId"));
        // A different order id, an empty state or an empty order id each leave the state at its
        // initial 0.
        call("setOrderState", "8", "35000");
        call("setOrderState", "7", "");
        call("setOrderState", "", "35000");
        assertEquals(0, driver().orderState);
        // A fractional code still maps: 55000.7 gives state 2, the same as 55000.
        call("setOrderState", "7", "55000.7");
        assertEquals(2, driver().orderState);
    }

    @Test
    public void navigationOpensAfterTheDisclaimerAndJsClosesIt() throws Exception {
        call("initOrder", ORDER);
        call("setOrderState", "7", "35000");
        // Waits until the route thread has calculated a navigation path.
        await("route", () -> driver().naviEngine.getNaviPath() != null);
        Received navi = new Received();
        call("startNavi", navi);
        // With the disclaimer not yet accepted, startNavi opens NaviDeclarePage and starts no
        // activity.
        NaviDeclarePage declare = (NaviDeclarePage) AMapPageUtil.getPageContext();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Agreeing sets the disclaimer mode, returns to the JS page and starts AmapRouteActivity.
        declare.findViewById(R.id.navi_declare_agree).performClick();
        assertTrue(DriverRouteManager.getNaviDisclaimerMode());
        assertEquals(page, AMapPageUtil.getPageContext());
        ActivityController<AmapRouteActivity> route = Robolectric.buildActivity(AmapRouteActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        assertEquals(true, call("isInNavi"));
        // Navigation events reach the JS callback as JSON that names the action and the order.
        route.get().onArrivedWayPoint(0);
        assertEquals("AjxNaviInfoCallback.onArrivedWayPoint", navi.last().getString("action"));
        assertEquals("7", navi.last().getString("orderId"));
        // stopNavi finishes the navigation activity. Events from the destroyed activity no longer
        // reach JS, so only one call is recorded.
        call("stopNavi");
        assertTrue(route.get().isFinishing());
        route.destroy().get().onArrivedWayPoint(1);
        assertEquals(1, navi.calls.size());

        // The disclaimer mode is read through a static getter and is still set, so the second
        // startNavi goes straight to AmapRouteActivity.
        call("startNavi", new Received());
        assertEquals(page, AMapPageUtil.getPageContext());
        assertEquals(AmapRouteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ordersWithoutAValidEndStartWithoutAnEndMarker() throws Exception {
        // Both package types are tried with the end at 0, 0, and neither shows a visible end
        // marker.
        for (int packageType : new int[]{1, 2}) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putInt(RemotePackageConfig.KEY_PACKAGE_TYPE, packageType);
            call("initOrder", ORDER.replace("\"lon\":116.33,\"lat\":39.93", "\"lon\":0,\"lat\":0"));
            for (Marker marker : page.getMap().getMapScreenMarkers()) {
                assertFalse("end".equals(marker.getTitle()) && marker.isVisible());
            }
        }
        // The last initOrder, made under type 2, left a passenger manager as the listener.
        assertTrue(listener() instanceof PassengerRouteManager);
    }

    @Test
    public void navigationTextIsSpokenAndAFailedRouteToasted() throws Exception {
        // The callback is built on a fresh DriverRouteManager and map, outside any order started
        // through JS.
        AjxNaviInfoCallback callback = new AjxNaviInfoCallback(new DriverRouteManager(page.getAjxContext(), new AMap(), ORDER));
        callback.onGetNavigationText("turn left");
        // The speech engine is a private field of PlaySoundUtils, so reflection reaches it to
        // finish its initialisation. The text given before onInit is spoken once init succeeds.
        Field speech = PlaySoundUtils.class.getDeclaredField("mTextToSpeech");
        speech.setAccessible(true);
        TextToSpeech tts = (TextToSpeech) speech.get(PlaySoundUtils.getInstance());
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("turn left", shadowOf(tts).getLastSpokenText());
        // A route failure with code 1 shows the network-failure toast.
        callback.onCalculateRouteFailure(1);
        assertEquals(app.getString(R.string.navi_net_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigationOfflineForFiveMinutesRecalculatesTheRoute() throws Exception {
        // Accepting the disclaimer up front lets startNavi open AmapRouteActivity directly.
        DriverRouteManager.setNaviDisclaimerMode(true);
        call("initOrder", ORDER);
        call("setOrderState", "7", "35000");
        await("route", () -> driver().naviEngine.getNaviPath() != null);
        // With no active network during navigation, nothing is toasted after four minutes; the
        // recalculation toast appears once the fifth minute has passed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        call("startNavi", new Received());
        Robolectric.buildActivity(AmapRouteActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(app.getString(R.string.navi_recalculate_route), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void parallelRoadsGoBothWaysOnlyWhileDriving() throws Exception {
        call("initOrder", ORDER);
        Received roads = new Received();
        call("setParallelRoadCallback", roads);
        // Before any state is set, switching roads sends nothing.
        call("switchParallelRoad", 2.0);
        assertTrue(roads.calls.isEmpty());
        call("setOrderState", "7", "35000");
        call("switchParallelRoad", 2.0);
        // Once the order is in state 1, switching with 2.0 calls back with the pair 0 and 1.
        assertEquals(Arrays.asList((Object) 0, 1), roads.calls.get(0));
    }

    @Test
    public void closingThePageEndsTheOrderAndForgetsItsStartTime() throws Exception {
        call("initOrder", ORDER);
        call("setOrderState", "7", "65000");
        await("route", () -> driver().naviEngine.getNaviPath() != null);
        // Starting the order stored a key for order 7 in the amap_sctx_config preferences.
        assertTrue(app.getSharedPreferences("amap_sctx_config", 0).contains("xiakexing7"));
        unnamed.DriverRouteManager driver = driver();
        CountDownLatch drained = new CountDownLatch(1);
        // Posting to the route handler and waiting lets work already queued on the route thread
        // finish before the page closes.
        driver.routeHandler.post(drained::countDown);
        assertTrue(drained.await(5, TimeUnit.SECONDS));
        // Finishing the page removes the stored key, clears the markers, stops the route thread
        // and drops the listener.
        page.finish();
        assertFalse(app.getSharedPreferences("amap_sctx_config", 0).contains("xiakexing7"));
        assertTrue(page.getMap().getMapScreenMarkers().isEmpty());
        assertNull(driver.routeThread);
        assertNull(listener());
    }

    @Test
    public void passengerSeesTheCarWithItsInfoWindowAndJsGetsItsTap() throws Exception {
        passenger();
        Received taps = new Received();
        // The listener registered for type 1 receives the info-window tap made below.
        call("addEventListener", "{\"type\":1}", taps);
        call("setOrderState", "7", "65000");
        call("updateOrder", "{\"orderId\":\"7\",\"price\":30}");
        // A separate driver manager reporting state 65000 supplies the car's position, which the
        // passenger side picks up through the trace server.
        new DriverRouteManager(page.getAjxContext(), new AMap(), ORDER).onAjxOrderStateChange(65000);
        await("car with its window", () -> car(page.getMap()).getPosition() != null && car(page.getMap()).getInfoWindow() != null
                && ((TextView) car(page.getMap()).getInfoWindow().findViewById(R.id.tip_distance_info)).getText().toString().endsWith("公里"));
        // The price 30 from updateOrder is shown as 30.0.
        assertEquals("30.0", ((TextView) car(page.getMap()).getInfoWindow().findViewById(R.id.tip_price_info)).getText().toString());
        page.getMap().getOnInfoWindowClickListener().onInfoWindowClick(car(page.getMap()));
        // The tap hands JS the order's current state, 65000.
        assertEquals(65000, taps.last().getInt("status"));
    }

    @Test
    public void passengerStopsPollingWhenTheOrderEndsAndLetsGoOfTapsWhenClosed() throws Exception {
        unnamed.PassengerRouteManager passenger = passenger();
        call("setOrderState", "7", "35000");
        CountDownLatch refreshed = new CountDownLatch(1);
        // Once the posted task has run, message 1001 is queued for the next poll while the order
        // is before service.
        passenger.handler.post(refreshed::countDown);
        assertTrue(refreshed.await(5, TimeUnit.SECONDS));
        assertTrue(passenger.handler.hasMessages(1001));
        // 75000, which maps to state 4, removes the queued poll.
        call("setOrderState", "7", "75000");
        assertFalse(passenger.handler.hasMessages(1001));
        page.finish();
        // Closing the page clears the info-window click listener.
        assertNull(page.getMap().getOnInfoWindowClickListener());
    }

    @Test
    public void passengerWaitingSeesHowLongTheDriverHasWaited() throws Exception {
        passenger();
        call("setOrderState", "7", "55000");
        // The driver arrived 65000 ms ago, so the car window shows the wait as 01:05 in minutes
        // and seconds.
        call("setDriverArriveTime", System.currentTimeMillis() - 65000);
        shadowOf(getMainLooper()).idle();
        TextView tip = (TextView) car(page.getMap()).getInfoWindow().findViewById(R.id.tip_tv);
        assertEquals("已等待 01:05", tip.getText().toString());
    }

    @Test
    public void passengerSeesTheRouteBeforeServiceWithinTheOrdersMargins() throws Exception {
        unnamed.PassengerRouteManager passenger = passenger();
        // The margins come from the order's offset: top 20, right 30, bottom 40, left 10.
        assertEquals(Arrays.asList(20, 30, 40, 10), Arrays.asList(passenger.config.topMargin,
                passenger.config.rightMargin, passenger.config.bottomMargin, passenger.config.leftMargin));
        // 15000 draws the pickup-to-end route; at 35000 that route is removed.
        call("setOrderState", "7", "15000");
        await("route before service", () -> drawn(page.getMap(), Arrays.asList(PICKUP, END)));
        call("setOrderState", "7", "35000");
        assertFalse(drawn(page.getMap(), Arrays.asList(PICKUP, END)));
    }
}
