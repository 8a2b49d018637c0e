package com.amap.location.protocol;

/**
 * Where the location server is, and the area the host set up the engine for.
 */
public class HttpConfig {
    public final String url;
    public final String adCode;
    public final String city;

    public HttpConfig(String url, String adCode, String city) {
        this.url = url;
        this.adCode = adCode;
        this.city = city;
    }
}
