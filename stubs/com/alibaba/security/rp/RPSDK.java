/*
 * Stand-in for the identity verification service (its SDK and server are not rebuilt here). It
 * captures no face: each verification it is started for ends as for a person it could not verify,
 * reported on the main thread with AUDIT_FAIL.
 * The callers hand the result on as the constant's ordinal and send 0 when nothing was started and
 * 2 when the camera was refused; the constants are in the order that reads those as AUDIT_NOT and
 * AUDIT_FAIL.
 */
package com.alibaba.security.rp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RPSDK {

    public enum AUDIT {
        AUDIT_NOT, AUDIT_PASS, AUDIT_FAIL
    }

    public interface RPCompletedListener {
        void onAuditResult(AUDIT audit, String message);
    }

    public static void initialize(Context context) {
    }

    public static void start(String verifyToken, Context context, RPCompletedListener listener) {
        startVerifyByNative(verifyToken, context, listener);
    }

    public static void startVerifyByNative(final String verifyToken, Context context, final RPCompletedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuditResult(AUDIT.AUDIT_FAIL, "not verified: " + verifyToken);
            }
        });
    }
}
