package com.autonavi.business.webivew.config;

/**
 * What a web view page shows: its URL.
 */
public class WebViewPageConfig {
    private final String mUrl;

    public WebViewPageConfig(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
