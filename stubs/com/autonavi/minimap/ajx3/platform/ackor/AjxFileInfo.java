/*
 * Stand-in for the JS page runtime's bundle versions (a JS engine host, not rebuilt here): no JS
 * bundle file is installed, so there is no base or patch version.
 */
package com.autonavi.minimap.ajx3.platform.ackor;

public class AjxFileInfo {

    public static String getAllAjxFileBaseVersion() {
        return "";
    }

    public static String getAllAjxLatestPatchVersion() {
        return "";
    }
}
