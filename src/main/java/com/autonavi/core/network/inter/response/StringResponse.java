/*
 * Decodes the response body as UTF-8 text, or gives null when there is no body.
 */
package com.autonavi.core.network.inter.response;

import java.nio.charset.StandardCharsets;

public class StringResponse extends HttpResponse {
    public String getResponseBodyString() {
        byte[] body = getResponseBodyData();
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }
}
