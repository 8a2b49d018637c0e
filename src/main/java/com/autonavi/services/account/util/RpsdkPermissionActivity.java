package com.autonavi.services.account.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;

/**
 * Asks for the camera for RPSDKManager.verify and answers through the "result_receiver" extra:
 * 1 when it is granted, 0 when it is not.
 */
public class RpsdkPermissionActivity extends Activity {
    private static final int REQUEST_CAMERA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        ResultReceiver receiver = getIntent().getParcelableExtra("result_receiver");
        receiver.send(granted ? 1 : 0, null);
        finish();
    }
}
