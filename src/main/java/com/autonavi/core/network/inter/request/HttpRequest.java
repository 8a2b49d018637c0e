/*
 * A mutable holder whose values HttpService.open reads when it builds a connection, so changes
 * made after that do not affect a request already sent.
 */
package com.autonavi.core.network.inter.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request that HttpService sends: URL, method, headers and body.
 */
public class HttpRequest {
    public static final String GET = "GET";
    public static final String POST = "POST";

    private String mUrl;
    /**
     * GET unless setMethod is called; the value goes unchanged to setRequestMethod.
     */
    private String mMethod = GET;
    /**
     * Keeps insertion order; adding a name again replaces its value rather than sending it twice.
     */
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private byte[] mBody;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getMethod() {
        return mMethod;
    }

    public void setMethod(String method) {
        mMethod = method;
    }

    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public byte[] getBody() {
        return mBody;
    }

    public void setBody(byte[] body) {
        mBody = body;
    }
}
