/*
 * Assembles a multi-line, human-readable report of the versions of the map, navigation, search and
 * navigation-engine SDKs and of the AJX engine and its files. getVersionInfo joins the SDK block
 * and the AJX block; both helpers only read version values and build strings. The static flags are
 * plain configuration constants.
 */
package com.autonavi.business.ae;

import android.text.TextUtils;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.navi.AMapNavi;
import com.amap.api.services.core.SearchUtils;
import com.autonavi.ae.dice.NaviEngine;
import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.platform.ackor.AjxFileInfo;

import unnamed.ResultMessages;

/** AE相关工具类*/
public class AEUtil {
    /** 是否是AE版*/
    public static final boolean IS_AE = true;
    /** 是否打开开发者模式*/
    public static final boolean IS_DEBUG = false;
    /** 是否开启了AJX3开发模式*/
    public static boolean isAjx3Debug = false;
    /**
     * 获取SDK版本信息
     */
    public static String getVersionInfo() {
        String diceSdkVersion = getDiceVersionInfo();
        StringBuffer versionStrBuffer = new StringBuffer(diceSdkVersion);
        String ajx3Version = getAjx3Version();
        // The SDK block ends with a newline and the AJX block starts with one, so with this extra
        // newline the two sections are separated by two blank lines.
        versionStrBuffer.append("\n").append(ajx3Version);
        return versionStrBuffer.toString();
    }
        
    /**
     * dice 版本信息
     */
    private static String getDiceVersionInfo() {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("SCTX: ").append(ResultMessages.getSctxVersion()).append("\n");
        sBuffer.append("Map: ").append(MapsInitializer.getVersion()).append("\n");
        sBuffer.append("Navi: ").append(AMapNavi.getVersion()).append("\n");
        sBuffer.append("Search: ").append(SearchUtils.getVersion()).append("\n");
        sBuffer.append("GNaviDice版本号: ").append(NaviEngine.getSdkVersion()).append("\n");
        return sBuffer.toString();
    }
    
    /**
     * ajx3 版本信息
     */
    private static String getAjx3Version() {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("\najx引擎版本号: " + Ajx.getInstance().getAjxEngineVersion());
        
        // The aar version is a fixed literal rather than a value read at runtime.
        String aarVersion = "10.10.208.24.5";
        if (!TextUtils.isEmpty(aarVersion)) {
            sBuffer.append("\najx aar版本号: " + aarVersion);
        }        
        
        sBuffer.append("\najx MagicMirror版本号: " + Ajx.getInstance().getAjxMagicMirrorVersion());
        
        String base_ajx_version = null;
        if (TextUtils.isEmpty(base_ajx_version)) {
            // The base line is appended even when no version is found; a null result prints as the
            // text "null".
            base_ajx_version = AjxFileInfo.getAllAjxFileBaseVersion();
            if(!TextUtils.isEmpty(base_ajx_version)){
                // The ";" pattern has no regex meaning, so each semicolon-separated entry moves to
                // its own line, e.g. "a;b" becomes "a;\nb".
                base_ajx_version = base_ajx_version.replaceAll(";", ";\n");
            }
        }
        sBuffer.append("\nbase ajx版本号: " + base_ajx_version);
        
        String diff_ajx_version = AjxFileInfo.getAllAjxLatestPatchVersion();
        // Unlike the base line, the diff line is left out entirely when there is no patch version.
        if (!TextUtils.isEmpty(diff_ajx_version)) {
            diff_ajx_version = diff_ajx_version.replaceAll(";", ";\n");
            sBuffer.append("\ndiff ajx版本号: " + diff_ajx_version);
        }
        
        return sBuffer.toString();
    }
}
