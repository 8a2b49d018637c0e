/*
 * Builds an order-upload request: the OrderUpload's JSON is UTF-8 encoded and encrypted as the
 * body, the URL carries a signed query, and the reply is read as a status only. Its two static
 * helpers are also used by VehicleUploadTask.
 */
package com.amap.api.col.trace;

import android.content.Context;

import org.json.JSONObject;

/**
 * Posts order information (OrderUpload) as an encrypted JSON body.
 */
public class TrackUploadTask extends ApiRequest {

    public TrackUploadTask(Context context, OrderUpload param) {
        super(context, param);
        this.cipherEnabled = true;
    }

    /** key and cipher, signed; ts and scode after them. */
    static String signedQuery(ApiRequest request) {
        // request.sign sees only this base string; ts is taken afterwards and passed to getScode
        // together with that signature.
        String base = "key=" + AppKeyUtil.getAppKey(request.context) + "&cipher=1";
        String ts = PushUtil.getTimestamp();
        return base + "&ts=" + ts + "&scode=" + PushUtil.getScode(request.context, ts, request.sign(base));
    }

    /** Fills the result's code, message and detail from the answer; code -1 without errcode. */
    static <T extends ApiResult> T parseStatus(String json, T result) throws ServiceException {
        try {
            JSONObject jo = new JSONObject(json);
            // With -1 as fallback, a reply with no errcode, or one that is not a number, reads as
            // code -1 instead of failing.
            result.code = jo.optInt("errcode", -1);
            result.message = jo.optString("errmsg");
            result.detail = jo.optString("errdetail");
            return result;
        } catch (Exception e) {
            // Only a body that is not a JSON object lands here; the parser's message is appended
            // to the fixed prefix.
            throw new ServiceException("解析错误 - " + e.getMessage());
        }
    }

    @Override
    public byte[] getEntityBytes() {
        try {
            // Any failure, in building the JSON or encrypting it, is reported, and null is
            // returned instead of throwing.
            return MessageFactory.encrypt(((OrderUpload) param).toJson().toString().getBytes("utf-8"));
        } catch (Exception e) {
            ErrorReporter.report(e, getClass().getSimpleName(), "getEntityBytes");
            return null;
        }
    }

    @Override
    protected Object parseResponse(String response) throws ServiceException {
        return parseStatus(response, new TrackUploadResult());
    }

    @Override
    public String getURL() {
        return "https://tsapi.amap.com/v1/traffic/order/upload?" + signedQuery(this);
    }
}
