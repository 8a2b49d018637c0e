/*
 * Uploads one log message in a single blocking HTTPS call and returns the server's response body,
 * or null on empty input, a null response or any throwable. requestSynchronous builds the request,
 * fills it with device and location fields from getCommonParams and getDiff, then signs it with
 * getSign over three values taken from the headers and parameters already set. Each stage reports
 * a start, success or error event to the action log, each inside its own try block, so an
 * exception while logging does not stop the upload.
 */
package com.autonavi.business.app.amapLog;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.autonavi.ae.route.model.GeoPoint;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ajx3.upgrade.Ajx3ActionLogUtil;
import com.autonavi.business.app.amapLog.network.AmapLogHttpRequest;
import com.autonavi.business.wing.BundleServiceManager;
import com.autonavi.common.utils.RemotePackageConfig;
import com.autonavi.core.network.inter.HttpService;
import com.autonavi.core.network.inter.response.StringResponse;
import com.autonavi.foundation.location.LocationSDK;
import com.autonavi.foundation.network3.NetworkParam;
import com.autonavi.foundation.utils.RSA;
import com.autonavi.foundation.utils.url.DeviceInfo;
import com.autonavi.minimap.util.MD5Util;
import com.autonavi.server.aos.serverkey;
import com.autonavi.services.account.api.IAccountService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import unnamed.CloudRequest;
import unnamed.LocationDispatcher;

public class AMapLogAllInNetwork implements CloudRequest.NetworkCallback {
    /**
     * log tag
     */
    private final static String TAG = "AMapLogAllInNetwork";

    @Override
    public String requestSynchronous(String msg, String groupName) {
        JSONObject items = new JSONObject();
        // An empty or null message is reported as an upload error and nothing is sent.
        if (TextUtils.isEmpty(msg)) {
            JSONObject errorItems = new JSONObject();// 日志统计
            try {
                errorItems.put("name", "alc_uploadError");
                errorItems.put("msg", "msg is isEmpty");
                Ajx3ActionLogUtil.actionEventOnline("debug-log", "alc_uploadError", errorItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        try {
            items.put("name", "alc_startUpload");
            items.put("msg", "msg length:" + msg.length());
            Ajx3ActionLogUtil.actionEventOnline("debug-log", "alc_startUpload", items);
        }catch (Exception e) {
            e.printStackTrace();
        }

        LocationDispatcher.dispatch();

        // Sign factors in order; getSign joins their values in this order, so reordering changes
        // the signature. _yy_eid is found in the headers, diu in the common params and md5 in the
        // request params.
        List<String> keys = new ArrayList<>();
        keys.add("_yy_eid");
        keys.add("diu");
        keys.add("md5");
        try {
            AmapLogHttpRequest request = new AmapLogHttpRequest();
            request.setUrl("https://api2.ridelog.example/api/v1/cloudlog/upload");

            request.addParam("mode", "partner");

            // The md5 parameter is the digest of the same msg sent as content, so both must come
            // from one string.
            request.addParam("md5", MD5Util.getStringMD5(msg));
            request.addParam("content", msg);

            Map<String, String> commonParams = getCommonParams();
            for ( Map.Entry<String, String> entry: commonParams.entrySet()) {
                request.addCustomCommonParam(entry.getKey(), entry.getValue());
            }

            request.addHeader("Content-Encoding", "gzip");
            request.addHeader("_yy_ts", "" + System.currentTimeMillis());
            request.addHeader("_yy_eid", "800023");

            request.addHeader("_yy_csid", UUID.randomUUID().toString());

            IAccountService accountService = BundleServiceManager.getInstance().getBundleService(IAccountService.class);
            if (accountService != null) {
                request.addHeader("_yy_tk", accountService.getLoginToken());
            }

            // Signing comes after every header and parameter is set because it reads _yy_eid from
            // the headers and md5 from the params; a factor added later would be read as empty.
            request.addHeader("_yy_sign", getSign(keys, request.getHeaders(), request.getCustomCommonParams(), request.getParams()));

            StringResponse response = HttpService.getInstance().send(request.buildRequest(), StringResponse.class);

            if (response != null) {
                String responseBody = response.getResponseBodyString();

                try {
                    JSONObject successItems = new JSONObject();// 日志统计
                    successItems.put("name", "alc_uploadSuccess");
                    successItems.put("msg", responseBody);
                    Ajx3ActionLogUtil.actionEventOnline("debug-log", "alc_uploadSuccess", successItems);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return responseBody;
            } else {
                try {
                    JSONObject errorItems = new JSONObject();// 日志统计
                    errorItems.put("name", "alc_uploadError");
                    errorItems.put("msg", "server response is isEmpty");
                    Ajx3ActionLogUtil.actionEventOnline("debug-log", "alc_uploadError", errorItems);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        } catch (Throwable throwable) {
            try {
                JSONObject errorItems = new JSONObject();// 日志统计
                errorItems.put("name", "alc_uploadError");
                errorItems.put("msg", Log.getStackTraceString(throwable));
                Ajx3ActionLogUtil.actionEventOnline("debug-log", "alc_uploadError", errorItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Device identifiers and fixed values sent as custom common params; rid is 1 when
     * RemotePackageConfig reports type 1 and 2 otherwise.
     */
    private Map<String, String> getCommonParams() {
        Map<String, String> map = new HashMap();

        map.put("sdk", NetworkParam.getAjxSDKVersion());
        map.put("diu", NetworkParam.getDiu());
        map.put("diu1", NetworkParam.getMac());
        map.put("adiu", NetworkParam.getAdiu());
        map.put("div", NetworkParam.getDiv());
        map.put("dibv", NetworkParam.getDibv());
        map.put("dsrc", "AppStore");

        map.put("channel", "app");
        if (RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1) {
            map.put("rid", "1");
        } else {
            map.put("rid", "2");
        }

        map.put("stat", "");

        map.put("pf", "2");

        // getDiff also writes diffrom and possibly illegalPos into this same map, so those keys
        // are sent as well.
        map.put("dif", getDiff(map)); // "dif"是定位信息
        return map;
    }

    /**
     * Encodes the latest position as 32 hex digits, longitude then latitude, each an int in
     * millionths of a degree padded to 16 digits.
     */
    private String getDiff(Map<String, String> map) {
        Location latestLocation = LocationSDK.getInstance().getLatestLocation(false);
        GeoPoint geoPoint = null;
        if (latestLocation != null) {
            geoPoint = new GeoPoint(latestLocation.getLongitude(), latestLocation.getLatitude());
        }

        int lon;
        int lat;
        if (geoPoint != null) {
            // Rounds to 6 decimals then scales to an int: 116.3974825 becomes 116.397483 and about
            // 116397483, though the truncating cast can drop one in the last digit when the
            // product lands just below a whole number.
            double lonNew = new BigDecimal(geoPoint.getLongitude()).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
            double latNew = new BigDecimal(geoPoint.getLatitude()).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
            lon = (int) (lonNew * 1000000);
            lat = (int) (latNew * 1000000);
            // Latitudes above 53 are additionally reported raw as "lat,lon" under illegalPos; the
            // position is still encoded in the result.
            if (geoPoint.getLatitude() > 53) {
                map.put("illegalPos", geoPoint.getLatitude() + "," + geoPoint.getLongitude());
            }

            map.put("diffrom", "locationSDK");
        } else {
            // 定位SDK获取不到位置时，使用DeviceInfo中的经纬度
            DeviceInfo deviceInfo = DeviceInfo.getInstance(AMapAppGlobal.getApplication());
            lon = deviceInfo.getLon();
            lat = deviceInfo.getLat();

            map.put("diffrom", "deviceInfo");
        }

        StringBuilder builder = new StringBuilder();
        // %016X on an int prints its 32-bit two's complement hex padded with zeros: 116397483
        // gives 0000000006F015AB and -1 gives 00000000FFFFFFFF.
        String formatLon = String.format("%016X", lon);
        String formatLat = String.format("%016X", lat);

        return builder.append(formatLon).append(formatLat).toString();
    }

    /**
     * For each key takes the first non-empty value from common params, then headers, then params,
     * using an empty string when none is found or the value is the text null; appends "@" and a
     * salt, takes the MD5, and RSA-encrypts it with newlines stripped. If encryption throws, the
     * plain MD5 string is returned; an empty or null key list yields an empty string.
     */
    public String getSign(List<String> signFactorKeys, Map<String, String> headers, Map<String, String> commonParams, Map<String, String> params) {
        if (signFactorKeys == null || signFactorKeys.size() == 0) return "";
        StringBuilder signFactors = new StringBuilder();
        for (String key : signFactorKeys) {
            String value = "";
            if (TextUtils.isEmpty(value) && commonParams != null) {
                value = commonParams.get(key);
            }

            if (TextUtils.isEmpty(value) && headers != null) {
                value = headers.get(key);
            }

            if (TextUtils.isEmpty(value) && params != null) {
                value = params.get(key);
            }
            if (TextUtils.isEmpty(value) || value.equals("null")) {
                value = "";
            }
            signFactors.append(value);
        }
        String salt = serverkey.getAlcSignSalt();
        signFactors.append("@").append(salt);
        String sign = MD5Util.getStringMD5(signFactors.toString());

        try {
            sign = RSA.encryptByPublicKey(sign, serverkey.getAlcRSAPublicKey()).trim().replaceAll("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }
}
