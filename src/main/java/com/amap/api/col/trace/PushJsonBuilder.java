/*
 * Builds JSON strings by hand for outgoing push messages. It produces the full message envelope
 * for a payload, and reply bodies for route-selection (dt_selectpath) and alert (dt_alert)
 * commands. Values are concatenated as text, so quoted fields must not contain quotes or
 * backslashes, and unquoted fields must already print as valid JSON.
 */
package com.amap.api.col.trace;

/**
 * 业务用的json构建器
 */
public class PushJsonBuilder {

    /**
     * appName, userId, orderId and sdkType are wrapped in quotes. userType, msgType, reliable,
     * receiver and data are inserted bare, so their text form must itself be valid JSON. A null
     * quoted field becomes the string "null" rather than JSON null.
     */
    public static String buildMessageJson(PushPayload payload) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"appName\":\"");
        sb.append(payload.appName);
        sb.append("\",");
        sb.append("\"userId\":\"");
        sb.append(payload.userId);
        sb.append("\",");
        sb.append("\"orderId\":\"");
        sb.append(payload.orderId);
        sb.append("\",");
        sb.append("\"sdkType\":\"");
        sb.append(payload.sdkType);
        sb.append("\",");
        sb.append("\"userType\":");
        sb.append(payload.userType);
        sb.append(",");
        sb.append("\"msgType\":");
        sb.append(payload.msgType);
        sb.append(",");
        sb.append("\"reliable\":");
        sb.append(payload.reliable);
        sb.append(",");
        sb.append("\"receiver\":");
        sb.append(payload.receiver);
        sb.append(",");
        sb.append("\"data\":");
        sb.append(payload.data);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Output shape:
     * {"data":{"selectRouteId":"…","errcode":n,"errdetail":"…"},"isreply":n,"cmdid":"…","dataType":"dt_selectpath"}.
     * PushMessageParser.parseSelectPath reads the same data keys, and reads cmdid from beside
     * data.
     */
    public static String buildSelectPathJson(String selectRouteId, String cmdid, int isreply,
                                             int errcode, String errdetail) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"data\":{");

        sb.append("\"selectRouteId\":\"");
        sb.append(selectRouteId);
        sb.append("\",");

        sb.append("\"errcode\":");
        sb.append(errcode);
        sb.append(",");

        sb.append("\"errdetail\":\"");
        sb.append(errdetail);
        sb.append("\"");

        sb.append("},");
        sb.append("\"isreply\":");

        sb.append(isreply);
        sb.append(",");

        sb.append("\"cmdid\":\"");
        sb.append(cmdid);

        sb.append("\",");
        sb.append("\"dataType\":\"dt_selectpath\"}");
        return sb.toString();
    }

    /**
     * 构建用于异常上报消息
     */
    public static String buildAlertJson(String cmdid, int isreply,
                                        int errcode, String errdetail) {
        // Same layout as buildSelectPathJson without selectRouteId, tagged dt_alert. parseAlert
        // reads errcode and errdetail back from data.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"data\":{");

        sb.append("\"errcode\":");
        sb.append(errcode);
        sb.append(",");

        sb.append("\"errdetail\":\"");
        sb.append(errdetail);
        sb.append("\"");

        sb.append("},");
        sb.append("\"isreply\":");

        sb.append(isreply);
        sb.append(",");

        sb.append("\"cmdid\":\"");
        sb.append(cmdid);

        sb.append("\",");
        sb.append("\"dataType\":\"dt_alert\"}");
        return sb.toString();
    }
}
