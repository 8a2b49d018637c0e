package com.autonavi.business.ajx3.network;

import android.content.Context;
import android.net.Uri;

import com.autonavi.business.app.amapLog.AMapLogAllInNetwork;
import com.autonavi.business.wing.BundleServiceManager;
import com.autonavi.common.utils.Logs;
import com.autonavi.core.network.inter.HttpService;
import com.autonavi.core.network.inter.request.HttpRequest;
import com.autonavi.core.network.inter.response.StringResponse;
import com.autonavi.foundation.network3.NetworkParam;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.services.account.api.IAccountService;
import com.autonavi.utils.os.ThreadPool;
import com.autonavi.utils.os.UiExecutor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's network bridge for pages: a request described in JSON goes out through HttpService.
 * The JSON holds url, method and body (an object of values), and:
 * - aosSign: "sign" names the values that the gateway's signature covers, in order (looked up in
 *   the common params, the headers and the body, as the cloud log signs); "aos_params" adds the
 *   common device params, into the body with "aos_params_inbody", else into the URL's query;
 *   "ent" asks for an encrypted body, which no caller does here: the body goes plain.
 * - bodytransfer: the body goes as JSON text instead of form fields.
 * The callback gets the status code and the answer's text (-1 and the error when none came) on
 * the main thread. Native code posts forms with nativeHttpPost.
 */
public class NetRequest {
    private static final String TAG = "NetRequest";
    /** The app's id at the gateway, as the cloud log sends it. */
    private static final String EID = "800023";
    /** The app's channel, as the cloud log sends it. */
    private static final String CHANNEL = "app";

    public interface NativeNetRequestCallback {
        /**
         * statusCode is the HTTP status, or -1 when no answer came (error then says why); what is 0.
         */
        void callback(int statusCode, int what, String response, String error);
    }

    public NetRequest(Context context) {
    }

    /** Sends the request on a pool thread when async, else on this one. */
    public void fetch(final String name, final String paramsJson, boolean async, final JsFunctionCallback callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Object[] result;
                try {
                    StringResponse response = HttpService.getInstance().send(buildRequest(new JSONObject(paramsJson)), StringResponse.class);
                    result = new Object[]{response.getStatusCode(), response.getResponseBodyString()};
                } catch (IOException | JSONException e) {
                    Logs.e(TAG, name + ": " + e);
                    result = new Object[]{-1, e.toString()};
                }
                final Object[] args = result;
                UiExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(args);
                    }
                });
            }
        };
        if (async) {
            ThreadPool.defaultPool().execute(task);
        } else {
            task.run();
        }
    }

    /**
     * Posts the params as a form with the named common headers (channel, _yy_eid) on a pool thread,
     * and calls back there.
     */
    public void nativeHttpPost(String url, HashMap<String, Object> params, ArrayList<String> headerNames, final NativeNetRequestCallback callback) {
        final HttpRequest request = new HttpRequest();
        request.setUrl(url);
        request.setMethod(HttpRequest.POST);
        if (headerNames.contains("channel")) {
            request.addHeader("channel", CHANNEL);
        }
        if (headerNames.contains("_yy_eid")) {
            request.addHeader("_yy_eid", EID);
        }
        Map<String, String> form = new LinkedHashMap<>();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            form.put(param.getKey(), String.valueOf(param.getValue()));
        }
        setForm(request, form);
        ThreadPool.defaultPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    StringResponse response = HttpService.getInstance().send(request, StringResponse.class);
                    callback.callback(response.getStatusCode(), 0, response.getResponseBodyString(), null);
                } catch (IOException e) {
                    callback.callback(-1, 0, null, e.toString());
                }
            }
        });
    }

    private static void setForm(HttpRequest request, Map<String, String> params) {
        request.addHeader("Content-Type", "application/x-www-form-urlencoded");
        Uri.Builder form = new Uri.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.appendQueryParameter(param.getKey(), param.getValue());
        }
        String text = form.build().getEncodedQuery();
        request.setBody(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
    }

    private HttpRequest buildRequest(JSONObject options) throws JSONException {
        Map<String, String> params = new LinkedHashMap<>();
        JSONObject body = options.optJSONObject("body");
        if (body != null) {
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, body.optString(key));
            }
        }
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("_yy_ts", "" + System.currentTimeMillis());
        headers.put("_yy_eid", EID);
        headers.put("_yy_csid", UUID.randomUUID().toString());
        IAccountService accountService = BundleServiceManager.getInstance().getBundleService(IAccountService.class);
        if (accountService != null) {
            headers.put("_yy_tk", accountService.getLoginToken());
        }
        Map<String, String> commonParams = new LinkedHashMap<>();
        JSONObject aosSign = options.optJSONObject("aosSign");
        if (aosSign != null) {
            if (aosSign.optBoolean("aos_params")) {
                commonParams.put("diu", NetworkParam.getDiu());
                commonParams.put("adiu", NetworkParam.getAdiu());
                commonParams.put("div", NetworkParam.getDiv());
                commonParams.put("dibv", NetworkParam.getDibv());
                commonParams.put("sdk", NetworkParam.getAjxSDKVersion());
            }
            List<String> factors = new ArrayList<>();
            JSONArray sign = aosSign.optJSONArray("sign");
            for (int i = 0; sign != null && i < sign.length(); i++) {
                factors.add(sign.getString(i));
            }
            headers.put("_yy_sign", new AMapLogAllInNetwork().getSign(factors, headers, commonParams, params));
            if (aosSign.optBoolean("aos_params_inbody")) {
                params.putAll(commonParams);
                commonParams.clear();
            }
        }
        Uri.Builder url = Uri.parse(options.getString("url")).buildUpon();
        for (Map.Entry<String, String> param : commonParams.entrySet()) {
            url.appendQueryParameter(param.getKey(), param.getValue());
        }
        HttpRequest request = new HttpRequest();
        request.setUrl(url.build().toString());
        request.setMethod(options.optString("method", "get").toUpperCase(Locale.US));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        if (HttpRequest.POST.equals(request.getMethod())) {
            if (options.optBoolean("bodytransfer")) {
                request.addHeader("Content-Type", "application/json");
                request.setBody(new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                setForm(request, params);
            }
        }
        return request;
    }
}
