/*
 * Turns the JSON text of a push message into a PushMessage. parse reads the envelope header (tm,
 * msgType, msgId, app). For reqType "0" it then parses the nested arg JSON and dispatches on arg's
 * dataType to a per-type data parser. Other reqTypes only check arg for dataType 0_2. Each data
 * parser that succeeds sets both msg.data and msg.code, and any parse error makes parse return
 * null.
 */
package com.amap.api.col.trace;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PassengerRouteInfo;

/**
 * 消息解析器
 */
public class PushMessageParser {

    /**
     * Null or empty text gives null. So do invalid JSON, a missing or non-numeric tm, and an arg
     * that is not a JSON object, because those throw and are caught below. info is read only for
     * 0_1 data and must be non-null in that case.
     */
    public static PushMessage parse(String reqType, String message, PassengerRouteInfo info) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(message);

            PushMessage msg = new PushMessage();
            if ("0".equals(reqType)) {
                parseWithData(msg, root, info);
            } else {
                parseSimple(msg, root);
            }
            return msg;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析简单消息，只有dataType字段
     */
    private static void parseSimple(PushMessage msg, JSONObject root) throws JSONException {
        parseHeader(msg, root);
        // optString yields "" when arg is absent, and new JSONObject("") throws, so a message
        // without arg makes parse return null.
        String arg = root.optString("arg");
        JSONObject jsonObject = new JSONObject(arg);
        String dataType = jsonObject.optString("dataType");
        if ("0_2".equals(dataType)) {
            msg.setDataType("0_2");
        }
    }

    /**
     * 解析消息头，包括：时间，消息id，消息类型等
     */
    private static void parseHeader(PushMessage msg, JSONObject root) throws JSONException {
        // getLong throws when tm is missing, unlike the optString fields below, which fall back to
        // an empty string.
        long time = root.getLong("tm");
        msg.setTime(time);
        String msgType = root.optString("msgType");
        msg.setMsgType(msgType);

        String msgId = root.optString("msgId");
        msg.setMsgId(msgId);
        String app = root.optString("app");
        msg.setApp(app);
    }

    /**
     * 解析带data字段的消息
     */
    private static void parseWithData(PushMessage msg, JSONObject root, PassengerRouteInfo info) throws JSONException {
        parseHeader(msg, root);
        String arg = root.optString("arg");
        JSONObject jsonObject = new JSONObject(arg);
        parseData(msg, jsonObject, info);
    }

    /**
     * Without a data object msg keeps its defaults, and an unknown dataType also sets nothing. For
     * dt_selectpath the cmdid comes from the arg object beside data, not from inside data.
     */
    private static void parseData(PushMessage msg, JSONObject object, PassengerRouteInfo info) throws JSONException {
        String dataType = object.optString("dataType");
        JSONObject dataObj = object.optJSONObject("data");
        if (dataObj == null) {
            return;
        }
        if ("0_0".equals(dataType)) {
            msg.setDataType("0_0");
            parseDataInfo(msg, dataObj);
        } else if ("0_1".equals(dataType)) {
            msg.setDataType("0_1");
            parseMessageData(msg, dataObj, info);
        } else if ("dt_selectpath".equals(dataType)) {
            msg.setDataType("dt_selectpath");
            parseSelectPath(msg, dataObj, object.optString("cmdid"));
        } else if ("dt_alert".equals(dataType)) {
            msg.setDataType("dt_alert");
            parseAlert(msg, dataObj);
        } else if ("0_3".equals(dataType)) {
            msg.setDataType("0_3");
            parseStatus(msg, dataObj);
        }
    }

    private static void parseAlert(PushMessage msg, JSONObject dataObj) {
        if (dataObj == null) {
            return;
        }
        // optInt gives 0 and optString gives an empty string when the keys are absent. The message
        // code comes from PushError's fixed code, not from errcode.
        int errcode = dataObj.optInt("errcode");
        String errdetail = dataObj.optString("errdetail");
        PushError error = new PushError();
        error.setErrorCode(errcode);
        error.setErrorDetail(errdetail);
        msg.setData(error);
        msg.setCode(error.getCode());
    }

    private static void parseSelectPath(PushMessage msg, JSONObject dataObj, String cmdid) {
        if (dataObj == null) {
            return;
        }
        String selectRouteId = dataObj.optString("selectRouteId");
        int errorCode = dataObj.optInt("errcode");
        String errDetail = dataObj.optString("errdetail");
        // cmdid is kept in the info field. The message code is RouteSelectInfo's fixed default.
        RouteSelectInfo routeSelectInfo = new RouteSelectInfo();
        routeSelectInfo.setSelectRouteId(selectRouteId);
        routeSelectInfo.setErrorCode(errorCode);
        routeSelectInfo.setErrorDetail(errDetail);
        routeSelectInfo.setInfo(cmdid);
        msg.setData(routeSelectInfo);
        msg.setCode(routeSelectInfo.getCode());
    }


    /**
     * A driver id is passed only when state is 1 and userInfo is set; otherwise it is null. A null
     * result leaves code and data at their defaults.
     */
    private static void parseMessageData(PushMessage msg, JSONObject dataObj, PassengerRouteInfo info) throws JSONException {
        RouteTrackResult result = null;
        int state = info.state;
        String currentDriverId = null;
        if (state == 1 && info.userInfo != null) {
            currentDriverId = info.userInfo.getUserId();
        }
        result = MessageFactory.parseTrackResult(dataObj, state, currentDriverId);

        if (result != null) {
            msg.setCode(result.resultType);
            msg.setData(result);
        }
    }

    /**
     * Start and end times are set to the envelope tm as text, only when the matching info is
     * present. For example, tm 12345 becomes "12345".
     */
    private static void parseDataInfo(PushMessage msg, JSONObject dataObj) throws JSONException {
        PushDataInfo dataInfo = MessageFactory.parseDataInfo(dataObj);
        if (dataInfo == null) {
            return;
        }
        if (dataInfo.startInfo != null) {
            //消息时间
            dataInfo.startTime = String.valueOf(msg.getTime());
        }
        if (dataInfo.endInfo != null) {
            dataInfo.endTime = String.valueOf(msg.getTime());
        }
        msg.setCode(dataInfo.code);
        msg.setData(dataInfo);
    }

    /**
     * The user info type becomes the message code. A null parse result leaves msg unchanged.
     */
    private static void parseStatus(PushMessage msg, JSONObject dataObj) {
        UserInfoData userInfoData = MessageFactory.parseUserInfo(dataObj);
        if (userInfoData != null) {
            msg.setCode(userInfoData.getType());
            msg.setData(userInfoData);
        }
    }
}
