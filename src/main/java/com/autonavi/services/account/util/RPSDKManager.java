/*
 * Wraps a real-person verification SDK behind a lazily created single instance that keeps the
 * application context. initialize sets the SDK up once, guarded by a static flag. verify checks
 * the camera permission; when it is missing, it asks for it through a separate activity and
 * resumes via a ResultReceiver. It then starts native verification on the top activity, and
 * outcomes reach the JsFunctionCallback as integers.
 */
package com.autonavi.services.account.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;
import android.util.Log;

import com.alibaba.security.rp.RPSDK;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.foundation.utils.PermissionUtil;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.connection.RemoteLog;

public class RPSDKManager {

    /**
     * Static, so it is shared by all calls; it is set only after RPSDK.initialize returns, so a
     * throwing initialize leaves it false and the next call retries.
     */
    private static boolean mHasInited = false;
    private static RPSDKManager mInstance;
    private Context mContext;
    private String mVerifyToken;
    private JsFunctionCallback mJsFunctionCallback;

    private RPSDKManager(final Context context) {
        mContext = context;
    }

    /**
     * The first call fixes the stored context to the application context; contexts passed on later
     * calls are ignored.
     */
    public static RPSDKManager getInstance(final Context context) {
        if (mInstance == null) {
            mInstance = new RPSDKManager(context.getApplicationContext());
        }

        return mInstance;
    }

    public void initialize(final Context context) {
        RemoteLog.log(Log.DEBUG, "framework", "RPSDK.initialize:" + mHasInited);

        if (!mHasInited) {
            RPSDK.initialize(context);
            mHasInited = true;
        }
    }

    public void faceAuthenticate(final String verifyToken, final JsFunctionCallback jsCallback) {
        // A missing context or token reports 0 without starting the SDK; otherwise the callback
        // gets the audit result's ordinal, so the numbers follow the enum's declaration order,
        // with the first constant giving 0.
        if (mContext == null || verifyToken == null) {
            jsCallback.callback(0);
            return;
        }

        RPSDK.start(verifyToken, mContext, new RPSDK.RPCompletedListener() {
            @Override
            public void onAuditResult(RPSDK.AUDIT audit, String message) {
                jsCallback.callback(audit.ordinal());

                if (audit == RPSDK.AUDIT.AUDIT_PASS || audit == RPSDK.AUDIT.AUDIT_FAIL) {
                    if (audit == RPSDK.AUDIT.AUDIT_PASS) {

                    } else {

                    }
                } else if (audit == RPSDK.AUDIT.AUDIT_NOT) {

                } else {

                }
            }
        });
    }

    public void verify(final String verifyToken, final JsFunctionCallback jsCallback) {
        RemoteLog.log(Log.DEBUG, "framework", "RPSDK.verify");

        if (!PermissionUtil.hasSelfPermission(AMapAppGlobal.getApplication(), Manifest.permission.CAMERA)) {
            // Ask for the camera permission first and continue once it is granted
            final ResultReceiver receiver = new ResultReceiver(new Handler(AMapAppGlobal.getTopActivity().getMainLooper())) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    RemoteLog.log(Log.DEBUG, "framework", "RPSDK.onReceiveResult");

                    // Only result code 1 continues to verifyInner; any other code reports 2 to the
                    // callback.
                    if (resultCode == 1) {
                        verifyInner(verifyToken, jsCallback);
                    } else {
                        jsCallback.callback(2);
                    }
                }
            };

            Intent intent = new Intent(AMapAppGlobal.getTopActivity(), RpsdkPermissionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The receiver goes into the intent under the key result_receiver; onReceiveResult,
            // and so the callback, runs only when a result is sent to it.
            intent.putExtra("result_receiver", receiver);
            AMapAppGlobal.getTopActivity().startActivity(intent);
        } else {
            verifyInner(verifyToken, jsCallback);
        }
    }

    /**
     * Starts native verification on the current top activity rather than mContext, and reports
     * audit.ordinal() the same way faceAuthenticate does.
     */
    private void verifyInner(final String verifyToken, final JsFunctionCallback jsCallback) {
        RemoteLog.log(Log.DEBUG, "framework", "RPSDK.start");

        RPSDK.startVerifyByNative(verifyToken, AMapAppGlobal.getTopActivity(), new RPSDK.RPCompletedListener() {
            @Override
            public void onAuditResult(RPSDK.AUDIT audit, String message) {

                jsCallback.callback(audit.ordinal());

                if (audit == RPSDK.AUDIT.AUDIT_PASS || audit == RPSDK.AUDIT.AUDIT_FAIL) {
                    if (audit == RPSDK.AUDIT.AUDIT_PASS) {

                    } else {

                    }
                } else if (audit == RPSDK.AUDIT.AUDIT_NOT) {

                } else {

                }
            }
        });
    }
}
