package com.amap.api.col.trace;

import android.content.Context;

import com.autonavi.core.network.inter.HttpService;
import com.autonavi.core.network.inter.request.HttpRequest;
import com.autonavi.core.network.inter.response.StringResponse;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A request of the route-sharing server. Its URL, with getParams added to the query, goes through
 * HttpService (and so through the one server setting); it is a POST carrying getEntityBytes when
 * post or cipherEnabled is set, else a GET. parseResponse turns the answer into the result.
 */
public abstract class ApiRequest {
    protected Context context;
    protected Object param;
    protected boolean post;
    protected boolean cipherEnabled;

    public ApiRequest(Context context, Object param) {
        this.context = context;
        this.param = param;
    }

    /** The text that is signed: the query's pairs sorted and URL-decoded. */
    protected String sign(String query) {
        return KeepAliveUrlBuilder.buildSignString(query);
    }

    protected String encode(String text) {
        try {
            return URLEncoder.encode(text, "utf-8");
        } catch (Exception e) {
            return text;
        }
    }

    protected abstract Object parseResponse(String response) throws ServiceException;

    public abstract String getURL();

    public Map<String, String> getRequestHead() {
        return null;
    }

    public Map<String, String> getParams() {
        return null;
    }

    public byte[] getEntityBytes() {
        return null;
    }

    public ApiResult fetchResult() throws ServiceException {
        StringBuilder url = new StringBuilder(getURL());
        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(entry.getKey()).append('=')
                        .append(encode(String.valueOf(entry.getValue())));
            }
        }
        HttpRequest request = new HttpRequest();
        request.setUrl(url.toString());
        Map<String, String> head = getRequestHead();
        if (head != null) {
            for (Map.Entry<String, String> entry : head.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
        if (post || cipherEnabled) {
            request.setMethod(HttpRequest.POST);
            request.setBody(getEntityBytes());
        }
        try {
            StringResponse response = HttpService.getInstance().send(request, StringResponse.class);
            return (ApiResult) parseResponse(response.getResponseBodyString());
        } catch (IOException e) {
            throw new ServiceException("网络连接异常 - " + e.getMessage());
        }
    }
}
