/*
 * Checks RPSDKManager's verification flow. verify starts RpsdkPermissionActivity, which requests
 * the camera permission; the test answers that request and reads what the JS callback received.
 * Whether the verification service started is read from an "RPSDK.start" log item under the
 * "framework" tag. faceAuthenticate is checked separately, without the permission step.
 */
package com.autonavi.services.account.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.autonavi.business.pages.framework.PageHostActivity;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RPSDKManagerTest {
    private final List<Object> mReceived = new ArrayList<>();
    /**
     * Collects every argument sent to JS, in order, across all calls.
     */
    private final JsFunctionCallback mCallback = new JsFunctionCallback() {
        @Override
        public Object callback(Object... args) {
            mReceived.addAll(Arrays.asList(args));
            return null;
        }

        @Override
        public boolean isForMock() {
            return false;
        }
    };

    /** verify with the camera answer given in the permission activity; returns what JS received. */
    private List<Object> verifyAnswering(int grantResult) {
        Activity host = Robolectric.buildActivity(PageHostActivity.class).setup().get();
        RPSDKManager manager = RPSDKManager.getInstance(host);
        manager.initialize(host);
        manager.verify("token", mCallback);
        // verify opens the permission activity through an intent started from the host.
        Intent intent = shadowOf(host).getNextStartedActivity();
        RpsdkPermissionActivity asking = Robolectric.buildActivity(RpsdkPermissionActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Answers the camera request with the given result. Idling the looper then runs what the
        // answer posted, after which the activity is finishing.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grantResult});
        shadowOf(getMainLooper()).idle();
        assertTrue(asking.isFinishing());
        return mReceived;
    }

    private static boolean serviceStarted() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("framework")) {
            if (item.msg.equals("RPSDK.start")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aGrantedCameraStartsTheServiceWhoseResultJsReceives() {
        // When the camera is granted, the service starts and JS receives its result, 2.
        assertEquals(Arrays.asList((Object) 2), verifyAnswering(PackageManager.PERMISSION_GRANTED));
        assertTrue(serviceStarted());
    }

    @Test
    public void aRefusedCameraSendsTwoWithoutStartingTheService() {
        // When the camera is refused, JS still receives 2, but the service is not started.
        assertEquals(Arrays.asList((Object) 2), verifyAnswering(PackageManager.PERMISSION_DENIED));
        assertEquals(false, serviceStarted());
    }

    @Test
    public void faceAuthenticateSendsTheServiceResultAndZeroWithoutAToken() {
        Activity host = Robolectric.buildActivity(PageHostActivity.class).setup().get();
        // Without a token, JS gets 0 at once; with a token it gets the service's 2 after the
        // looper runs.
        RPSDKManager.getInstance(host).faceAuthenticate(null, mCallback);
        assertEquals(Arrays.asList((Object) 0), mReceived);
        RPSDKManager.getInstance(host).faceAuthenticate("token", mCallback);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList((Object) 0, 2), mReceived);
    }
}
