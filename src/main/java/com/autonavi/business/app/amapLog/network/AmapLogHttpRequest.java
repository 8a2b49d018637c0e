/*
 * Collects a cloud-log upload in three insertion-ordered maps: URL query params, form params and
 * headers. buildRequest turns them into one POST request. The common params are appended to the
 * URL's query. The form params are URL-encoded, gzipped and set as the body. The collected headers
 * are added after the fixed Content-Type. The getters return the live maps, so callers can read or
 * change them before building.
 */
package com.autonavi.business.app.amapLog.network;

import android.net.Uri;

import com.autonavi.core.network.inter.request.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * A cloud-log upload: the common params go into the URL's query, the params into a form body that
 * is gzipped, as its Content-Encoding header says.
 */
public class AmapLogHttpRequest {
    private String mUrl;
    private final Map<String, String> mParams = new LinkedHashMap<>();
    private final Map<String, String> mCustomCommonParams = new LinkedHashMap<>();
    private final Map<String, String> mHeaders = new LinkedHashMap<>();

    public void setUrl(String url) {
        mUrl = url;
    }

    public void addParam(String key, String value) {
        mParams.put(key, value);
    }

    public void addCustomCommonParam(String key, String value) {
        mCustomCommonParams.put(key, value);
    }

    public void addHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public Map<String, String> getCustomCommonParams() {
        return mCustomCommonParams;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public HttpRequest buildRequest() throws IOException {
        Uri.Builder url = Uri.parse(mUrl).buildUpon();
        // Uri.Builder percent-encodes each param; for example, key "a" with value "b c" adds
        // a=b%20c, after "?" or after "&" if the URL already has a query.
        for (Map.Entry<String, String> param : mCustomCommonParams.entrySet()) {
            url.appendQueryParameter(param.getKey(), param.getValue());
        }
        Uri.Builder form = new Uri.Builder();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            form.appendQueryParameter(param.getKey(), param.getValue());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // try-with-resources closes the gzip stream before body is read, which flushes the data
        // and writes the gzip trailer; reading body inside the block would give an incomplete
        // stream.
        try (GZIPOutputStream gzip = new GZIPOutputStream(body)) {
            gzip.write(form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8));
        }
        HttpRequest request = new HttpRequest();
        request.setUrl(url.build().toString());
        request.setMethod(HttpRequest.POST);
        // Added before the custom headers, so any caller header with the same name is added after
        // it.
        request.addHeader("Content-Type", "application/x-www-form-urlencoded");
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        request.setBody(body.toByteArray());
        return request;
    }
}
