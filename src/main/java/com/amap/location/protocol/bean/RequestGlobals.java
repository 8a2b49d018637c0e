package com.amap.location.protocol.bean;

/**
 * What goes with every request: the device facts (EngineUtils.getGlobalInfo).
 */
public class RequestGlobals {
    public static volatile String globalInfo;
}
