package com.amap.location.icecream;

/**
 * One plugin of the cloud config: its file ("name_x.apk"), the file's MD5, where to download
 * it, its main class (an IIcecream), its version and whether it needs its own native libraries.
 */
public class PluginInfo {
    public String fileName;
    public String md5;
    public String url;
    public String mainClass;
    public int version;
    public boolean needNativeLib;
}
