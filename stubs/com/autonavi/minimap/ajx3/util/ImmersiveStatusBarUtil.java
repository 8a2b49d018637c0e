/*
 * Stand-in for the status-bar helper of the JS page runtime, which is not rebuilt here: an
 * immersive status bar where the application supports one, the system's status bar height, and the
 * bar's colour with dark (light mode) or light (dark mode) icons.
 */
package com.autonavi.minimap.ajx3.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.application.BaseMapApplication;

public class ImmersiveStatusBarUtil {

    public static boolean isDeviceSupportImmersive() {
        Application application = AMapAppGlobal.getApplication();
        return application instanceof BaseMapApplication && ((BaseMapApplication) application).isSupportImmersive();
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setStatusBarLightMode(Activity activity, int color) {
        setStatusBar(activity, color, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setStatusBarDarkMode(Activity activity, int color) {
        setStatusBar(activity, color, 0);
    }

    private static void setStatusBar(Activity activity, int color, int iconFlag) {
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | iconFlag);
    }
}
