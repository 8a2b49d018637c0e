package com.autonavi.foundation.network3;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.foundation.utils.MapSharePreference;

import java.util.UUID;

/**
 * The device and version values that requests carry.
 */
public class NetworkParam {
    /** The version of the JS page runtime built into the app. */
    public static final String AJX_SDK_VERSION = "10.10.208.24.5";

    /** The app's version name, "" when it has none. */
    public static String getDibv() {
        Context context = AMapAppGlobal.getApplication();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The product's channel and version, e.g. "ANDH100" for version 1.0.0; "" without a version. */
    public static String getDiv() {
        String version = getDibv();
        return TextUtils.isEmpty(version) ? "" : "ANDH" + version.replace(".", "");
    }

    public static String getAjxSDKVersion() {
        return AJX_SDK_VERSION;
    }

    /** An id made once for this installation. */
    public static synchronized String getDiu() {
        MapSharePreference preference = new MapSharePreference("network_param");
        String diu = preference.getStringValue("diu", "");
        if (TextUtils.isEmpty(diu)) {
            diu = UUID.randomUUID().toString();
            preference.putStringValue("diu", diu);
        }
        return diu;
    }

    public static String getAdiu() {
        String id = Settings.Secure.getString(AMapAppGlobal.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getMac() {
        WifiManager manager = (WifiManager) AMapAppGlobal.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }
}
