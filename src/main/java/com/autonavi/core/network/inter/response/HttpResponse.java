/*
 * HttpService fills these fields through setResponse after a request; for downloads the body stays
 * null because the data went to a file.
 */
package com.autonavi.core.network.inter.response;

import java.util.List;
import java.util.Map;

/**
 * The status, headers and body of an answer.
 */
public class HttpResponse {
    private int mStatusCode;
    private Map<String, List<String>> mHeaders;
    private byte[] mBody;

    public void setResponse(int statusCode, Map<String, List<String>> headers, byte[] body) {
        mStatusCode = statusCode;
        mHeaders = headers;
        mBody = body;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public Map<String, List<String>> getHeaders() {
        return mHeaders;
    }

    public byte[] getResponseBodyData() {
        return mBody;
    }
}
