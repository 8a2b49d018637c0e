/*
 * Drives GPSUtils through a shadowed LocationManager. A simulated fix becomes the static location
 * and is written to the cloud log; disabling the provider clears the location and logs the change.
 * sendExtraCommand reports true only when the JSON holds a command. After stopGpsListen, new fixes
 * are not picked up.
 */
package com.autonavi.business.ae.location;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.autonavi.foundation.utils.FileUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GPSUtilsTest {

    /**
     * Joins every file in the alc folder as UTF-8, so an assertion can search all log entries at
     * once.
     */
    private static String cloudLog() throws Exception {
        StringBuilder all = new StringBuilder();
        for (File file : new File(FileUtil.getAppSDCardFileDir(), "alc").listFiles()) {
            all.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        }
        return all.toString();
    }

    @Test
    public void reportsFixesAndProviderChangesUntilStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        GPSUtils gps = new GPSUtils(app);
        gps.startGpsListen();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf(manager).simulateLocation(fix);
        // Location callbacks are delivered on the main looper, which must be idled before the
        // static location is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(116.4, GPSUtils.getLocation().getLongitude(), 1e-9);
        assertTrue(cloudLog().contains("\"from\":\"system\",\"code\":\"gps\""));

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(getMainLooper()).idle();
        // Disabling the GPS provider clears the stored location.
        assertNull(GPSUtils.getLocation());
        assertTrue(cloudLog().contains("onProviderDisabled"));

        // The key names are used as they are spelled; one command gives true and an empty command
        // list gives false.
        assertTrue(gps.sendExtraCommand(new JSONObject("{\"commonds\":[{\"provider\":\"gps\",\"commmond\":\"force_time_injection\",\"extras\":{\"n\":1}}]}")));
        assertFalse(gps.sendExtraCommand(new JSONObject("{\"commonds\":[]}")));

        gps.stopGpsListen();
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(getMainLooper()).idle();
        // With listening stopped, a new fix on an enabled provider leaves the location null.
        assertNull(GPSUtils.getLocation());
    }
}
