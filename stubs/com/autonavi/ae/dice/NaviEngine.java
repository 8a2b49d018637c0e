/*
 * Stand-in for the navigation engine's native core (com.autonavi.ae, not available here).
 */
package com.autonavi.ae.dice;

public class NaviEngine {

    public static String getSdkVersion() {
        return "stand-in";
    }
}
