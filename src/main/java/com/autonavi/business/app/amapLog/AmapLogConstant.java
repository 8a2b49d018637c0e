/*
 * Defines string constants: event code names, a log group name and three source tags.
 */
package com.autonavi.business.app.amapLog;

public class AmapLogConstant {
    public static final String ALC_EVENTCODE_APPINIT = "appInit";
    public static final String ALC_EVENTCODE_EnterForeground = "enterForeground";
    public static final String ALC_EVENTCODE_EnterBackground = "enterBackground";
    public static final String ALC_EVENTCODE_PAGESWITCH = "pageSwitch";
    public static final String ALC_EVENTCODE_GPS = "gps";
    public static final String ALC_EVENTCODE_SDK_PLAYTTS = "sdk_playTTS";
    public static final String ALC_EVENTCODE_PLAYTTS = "playTTS";
    public static final String ALC_EVENTCODE_PLAYTTS_ERROE = "playTTS_error";
    public static final String ALC_EVENTCODE_SET_ORDER_STATE= "sdkSetOrderState";

    /**
     * Route calculation and navigation start and exit codes share the sdk_ prefix, as do
     * sdk_playTTS and sdk_callback above.
     */
    public static final String ALC_EVENTCODE_CALC_ROUTE_SUCCESS = "sdk_calc_route_success";
    public static final String ALC_EVENTCODE_CALC_ROUTE_FAIL = "sdk_calc_route_fail";
    public static final String ALC_EVENTCODE_SDK_CALLBACK = "sdk_callback";
    public static final String ALC_EVENTCODE_START_NAVI = "sdk_start_navi";
    public static final String ALC_EVENTCODE_EXIT_NAVI = "sdk_exit_navi";

    /**
     * Same value as the groups field of every record in the fixed strategy JSON of
     * AMapLogAllInCloudStrategy.
     */
    public static final String GROUP_NAME_MAIN = "paas.main";
    /**
     * The three source tags ajx, sdk and native.
     */
    public static final String ALC_FROM_AJX = "ajx";
    public static final String ALC_FROM_SDK = "sdk";
    public static final String ALC_FROM_NATIVE = "native";
}
