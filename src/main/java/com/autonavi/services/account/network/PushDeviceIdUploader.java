/*
 * Registers the device's cloud-push id with a server endpoint. It reads the id, then builds three
 * JSON objects: the request body, the signing options, and a request description that wraps both.
 * It passes that description as a string to NetRequest.fetch. Nothing is sent when the id is null,
 * and the response callback discards its arguments, so the caller learns of neither success nor
 * failure.
 */
package com.autonavi.services.account.network;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ajx3.network.NetRequest;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushDeviceIdUploader {

    public static void upload (){
        String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
        // An empty id is not filtered out; only null skips the request.
        if (deviceId != null){
            JSONObject bodyMap = new JSONObject();
            try{
                bodyMap.put("deviceId", deviceId);
                bodyMap.put("deviceType", "ANDROID");
            }catch (JSONException  e){
                e.printStackTrace();
            }
            JSONObject aasSignOptionsObj = new JSONObject();
            try {
                // Fields covered by the request signature
                JSONArray aasSignOptionsList = new JSONArray();
                aasSignOptionsList.put("_yy_eid");
                aasSignOptionsList.put("deviceId");
                aasSignOptionsList.put("deviceType");
                aasSignOptionsObj.put("sign", aasSignOptionsList);
                aasSignOptionsObj.put("aos_params", true);
                aasSignOptionsObj.put("ent", false);
                aasSignOptionsObj.put("aos_params_inbody", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject paramsJsonInnerObj = new JSONObject();
            try {
                paramsJsonInnerObj.put("url", "https://api.example/api/v1/common/notify/userbind");
                paramsJsonInnerObj.put("method", "post");
                paramsJsonInnerObj.put("body", bodyMap);
                paramsJsonInnerObj.put("aosSign", aasSignOptionsObj);
                paramsJsonInnerObj.put("bodytransfer",false);
                // isNew is stored as the string "true", whereas bodytransfer beside it is a
                // boolean.
                paramsJsonInnerObj.put("isNew","true");
            } catch (JSONException e) {
            }
            NetRequest netRequest = new NetRequest(AMapAppGlobal.getApplication());
            // The request is tagged uploadUserBindId and the JSON is serialized to a string first;
            // the callback returns null without reading args, so the upload is fire-and-forget.
            netRequest.fetch("uploadUserBindId",paramsJsonInnerObj.toString(), true, new JsFunctionCallback() {
                @Override
                public Object callback(Object... args) {
                    return null;
                }

                @Override
                public boolean isForMock() {
                    return false;
                }
            });
        }
    }

}
