/*
 * Builds an encrypted POST request that sends one push payload to the exchange endpoint and reads
 * back an error code. The constructor turns cipher mode on. getParams signs a key/cipher query
 * string together with a fresh timestamp. getEntityBytes serializes the packet's payload to JSON
 * and encodes it with MessageFactory. parse hands the response text to parseResponse.
 */
package com.amap.api.col.trace;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ExchangeRequest extends ApiRequest {

    public ExchangeRequest(Context context, PushPacket request) {
        super(context, request);
        // Sets the inherited cipherEnabled flag, which matches the cipher=1 value sent by
        // buildQuery and getParams.
        cipherEnabled = true;
    }

    /**
     * Produces "key=<appKey>&cipher=1". getParams signs this same string, so it must carry the
     * same key and cipher values as the params map.
     */
    protected String buildQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("key=");
        String appKey = AppKeyUtil.getAppKey(context);
        sb.append(appKey);
        sb.append("&cipher=1");
        return sb.toString();
    }

    @Override
    public Map<String, String> getRequestHead() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/octet-stream");
        headers.put("Accept-Encoding", "gzip");
        headers.put("User-Agent", PushConstants.USER_AGENT);
        headers.put("platinfo", String.format(Locale.US, "platform=Android&sdkversion=%s&product=%s", "3.3.0", "sctx"));
        headers.put("logversion", "2.1");
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("key", AppKeyUtil.getAppKey(context));
        params.put("cipher", "1");

        // The scode is computed over the encoded query string and this timestamp. ts is sent
        // beside it so the same time value travels with the signature.
        String content = buildQuery();
        String encodedContent = encode(content);
        StringBuffer signContent = new StringBuffer();
        signContent.append(content);
        String timeStamp = PushUtil.getTimestamp();
        params.put("ts", timeStamp);
        params.put("scode", PushUtil.getScode(context, timeStamp, encodedContent));
        return params;
    }

    @Override
    public byte[] getEntityBytes() {
        // content starts empty so the fallback branch always has a string to encode. If
        // buildMessageJson throws, an empty body is encoded.
        String content = "";
        try {
            content = PushJsonBuilder.buildMessageJson(((PushPacket) param).getPayload());
            return MessageFactory.encodeBytes(content.getBytes("utf-8"));
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass().getSimpleName(), "getEntityBytes");
            // Reached when JSON building or UTF-8 encoding fails. It encodes whatever content
            // holds using the platform default charset, which is empty if the JSON build failed.
            return MessageFactory.encodeBytes(content.getBytes());
        }
    }

    /**
     * A response without errcode leaves code at -1 and message and detail empty. Any parse failure
     * is reported and null is returned instead of throwing.
     */
    protected PushResponse parseResponse(String jsonStr) throws ServiceException {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int errorCode = -1;
            String errorMsg = "";
            String errorDetail = "";
            if (jsonObject.has("errcode")) {
                errorCode = jsonObject.optInt("errcode");
                errorMsg = jsonObject.optString("errmsg");
                errorDetail = jsonObject.optString("errdetail");
            }
            PushResponse response = new PushResponse();
            response.code = errorCode;
            response.message = errorMsg;
            response.detail = errorDetail;
            return response;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass().getSimpleName(), "paseJSON");
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getURL() {
        return "https://tsapi.amap.com/v1/push/exchange";
    }

    protected Object parse(String response) throws ServiceException {
        return parseResponse(response);
    }
}
