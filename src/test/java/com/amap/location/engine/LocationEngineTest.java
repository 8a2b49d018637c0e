/*
 * Tests the location engine end to end against a local location server. Each test sends
 * wifi-and-cell scans through requestLocation and reads back, from a queue fed by the output
 * listener, the source type of each answer followed by a "finished" marker. setUp starts the
 * server, clears its recorded requests and uploads, places two access points at known coordinates,
 * and builds the engine on its own handler thread with a shared EngineConfig whose settings tests
 * change between requests. Tests make the server fail by pointing the server property at a dead
 * port, and make the fix interval lapse by advancing the main looper clock.
 */
package com.amap.location.engine;

import android.os.HandlerThread;

import com.amap.location.common.model.AmapLoc;
import com.amap.location.common.model.FPS;
import com.amap.location.protocol.LocationRequest;
import com.autonavi.core.network.inter.HttpService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import servers.LocationServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationEngineTest {
    /**
     * The listener fills this from the engine's thread and the test thread drains it, so poll can
     * wait for each answer with a timeout; every request is expected to add one result entry and
     * then "finished".
     */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    /**
     * Kept as a field so tests can flip its settings after the engine is built; the assertions
     * rely on the engine reading them again at each request.
     */
    private final EngineConfig config = new EngineConfig();
    private HandlerThread thread;
    private LocationEngine engine;
    private String server;

    @Before
    public void setUp() throws Exception {
        LocationServer.start();
        // Saves the address the location server published, so tests may redirect it and tearDown
        // can put it back.
        server = System.getProperty(HttpService.SERVER_SETTING);
        LocationServer.requests.clear();
        LocationServer.uploads.clear();
        // Only these two MACs are known to the server; scans that also carry 03, 04 or 05 include
        // access points it cannot place.
        LocationServer.place("aa:00:00:00:00:01", 39.9000, 116.4000);
        LocationServer.place("aa:00:00:00:00:02", 39.9002, 116.4002);
        thread = new HandlerThread("engine");
        thread.start();
        engine = LocationEngine.create(RuntimeEnvironment.getApplication(), thread.getLooper(), new LocationOutputListener() {
            @Override
            public void onLocationResult(LocationRequest request, AmapLoc loc, FPS fps) {
                // A null location is recorded as "none", so a request no source can answer still
                // yields one entry before "finished".
                answers.add(loc == null ? "none" : loc.getType());
            }

            @Override
            public void onLocationFinished() {
                answers.add("finished");
            }
        }, config);
        engine.startOffline();
    }

    @After
    public void tearDown() {
        // Restored so that a test which pointed the property at a dead port leaves the next test a
        // working server.
        System.setProperty(HttpService.SERVER_SETTING, server);
        engine.release();
        thread.quit();
    }

    private static FPS scan(String... macs) {
        FPS fps = new FPS();
        for (String mac : macs) {
            // Callers pass only the last octet, so "01" becomes aa:00:00:00:00:01; every scan also
            // gets the same single cell.
            fps.wifiStatus.getWifiList().add(new FPS.Wifi("aa:00:00:00:00:" + mac, -60));
        }
        fps.cellStatus.cellStateList.add(new FPS.Cell(460, 0, 4113, 2281, -80));
        return fps;
    }

    /** Asks for the scan's location and returns where the one answer came from. */
    private String locate(FPS fps) throws InterruptedException {
        engine.requestLocation(fps, false);
        // If either poll times out it returns null, and the assertion on "finished" then fails the
        // test.
        String answer = answers.poll(10, TimeUnit.SECONDS);
        assertEquals("finished", answers.poll(10, TimeUnit.SECONDS));
        return answer;
    }

    /** Lets the fix interval pass, so the next request goes to the server first. */
    private static void overdue() {
        // Idles the Robolectric main looper 31 seconds of virtual time, so timers scheduled there
        // fire without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
    }

    @Test
    public void answersFromServerThenMemoryThenOfflineStoreWhenServerIsAway() throws Exception {
        // The first request has no stored fix and is answered by the server; the identical scan is
        // then answered from memory.
        assertEquals("network", locate(scan("01", "02", "03")));
        assertEquals("mem", locate(scan("01", "02", "03")));
        // fingerprint first, on a miss the offline store answers beside the server, whose fix, as near, is not sent again
        config.settings.fingerprintFirst = true;
        engine.requestLocation(scan("01", "02", "04"), true);
        assertEquals("offline", answers.poll(10, TimeUnit.SECONDS));
        assertEquals("finished", answers.poll(10, TimeUnit.SECONDS));
        // The memory answer sent nothing, so the two requests are the first scan and the
        // fingerprint-first one.
        assertEquals(2, LocationServer.requests.size());
        // The first request's fingerprint carries every scanned MAC, including 03, which the
        // server cannot place.
        assertTrue(LocationServer.requests.get(0).getJSONObject("fps").toString().contains("aa:00:00:00:00:03"));

        // Nothing listens on loopback port 1, so the connection is refused and the server call
        // fails.
        System.setProperty(HttpService.SERVER_SETTING, "http://127.0.0.1:1");
        overdue();
        assertEquals("offline", locate(scan("01", "02", "05")));
        // This MAC is unknown to every source and the scan has no cell, so the answer is a null
        // location.
        FPS unknown = new FPS();
        unknown.wifiStatus.getWifiList().add(new FPS.Wifi("bb:00:00:00:00:01", -60));
        overdue();
        assertEquals("none", locate(unknown));
    }

    @Test
    public void localSourcesGoMemoryOfflineFingerprintAndAfterServerFailureFingerprintOffline() throws Exception {
        assertEquals("network", locate(scan("01", "02", "03")));
        // With memory off the repeat scan falls through to the offline store, and with offline
        // also off to the fingerprint source.
        config.settings.memoryCacheEnabled = false;
        assertEquals("offline", locate(scan("01", "02", "03")));
        config.settings.offlineEnabled = false;
        assertEquals("fingerprint", locate(scan("01", "02", "03")));
        // Uploads are sent in the background, so this polls up to 100 times at 50 ms, five seconds
        // in all.
        for (int i = 0; i < 100 && LocationServer.uploads.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("fingerprint", LocationServer.uploads.get(0).getJSONObject("loc").getString("type"));
        config.settings.offlineEnabled = true;
        // Local answers sent nothing, so only the first scan reached the server.
        assertEquals(1, LocationServer.requests.size());

        System.setProperty(HttpService.SERVER_SETTING, "http://127.0.0.1:1");
        overdue();
        assertEquals("fingerprint", locate(scan("01", "02", "03")));

        // a server that never answers: the timeout ends the request the same way
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(HttpService.SERVER_SETTING, "http://127.0.0.1:" + silent.getLocalPort());
            overdue();
            engine.requestLocation(scan("01", "02", "03"), false);
            String answer;
            // Each empty poll advances the looper ten virtual seconds, so the engine's request
            // timeout can fire without real waiting.
            while ((answer = answers.poll(100, TimeUnit.MILLISECONDS)) == null) {
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
            }
            assertEquals("fingerprint", answer);
        }
    }

    @Test
    public void pausedRecordingKeepsItsFixesAndReleaseEndsAnswers() throws Exception {
        for (int i = 0; i < 4; i++) {
            if (i == 2) {
                // Recording is paused before the third request.
                engine.pauseRecording();
            }
            overdue();
            assertEquals("network", locate(scan("01", "02")));
        }
        int[] recent = new int[4];
        for (int i = 0; i < 4; i++) {
            recent[i] = LocationServer.requests.get(i).getJSONArray("recent").length();
        }
        // The recent list grows 0, 1, 2 and then stays at 2, because the third fix, made while
        // recording was paused, was not added.
        assertEquals("[0, 1, 2, 2]", java.util.Arrays.toString(recent));

        engine.release();
        // A second release is expected not to throw.
        engine.release();
        engine.requestLocation(scan("01", "02"), false);
        // After release a request gets no answer within 500 ms and the server sees no new request.
        assertNull(answers.poll(500, TimeUnit.MILLISECONDS));
        assertTrue(LocationServer.requests.size() == 4);
    }
}
