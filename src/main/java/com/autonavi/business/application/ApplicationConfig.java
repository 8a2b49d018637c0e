/*
 * Holds a set of string keys, secrets and app IDs that MapApplication fills through setters and
 * other code reads back through getters. Each getter treats a null field as a configuration error:
 * it logs under TAG and overwrites the field with a fallback, so every getter returns a non-null
 * string. The fields share no other state and need no call order beyond setting before reading.
 */
package com.autonavi.business.application;

import com.autonavi.common.utils.Logs;

public class ApplicationConfig {

    private static final String TAG = "ApplicationConfig";
    /**
     * 环信注册的appKey
     */
    private String emAppKey;

    private String cloudPushAppKey;

    private String cloudPushAppSecret;

    private String xiaomiPushId;

    private String xiaomiPushKey;

    private String oppoPushKey;

    private String oppoPushSecret;

    private String wechatAppId;

    private String tecentAppId;

    private String dingTalkAppId;

    /**
     * Every getter follows this pattern: a null field is logged and replaced with an empty string,
     * so the error is logged once and logged again only after a setter stores null.
     */
    public String getDingTalkAppId() {
        if(dingTalkAppId == null){
            Logs.e(TAG, "DingTalkAppId must not null!");
            dingTalkAppId = "";
        }
        return dingTalkAppId;
    }

    /**
     * Setters store the value as given, null or empty included; an empty string later passes its
     * getter with no log, as with setXiaomiPushId("") in MapApplication.
     */
    public void setDingTalkAppId(String dingTalkAppId) {
        this.dingTalkAppId = dingTalkAppId;
    }

    public String getWechatAppId() {
        if(wechatAppId == null){
            Logs.e(TAG, "WechatAppId must not null!");
            wechatAppId = "";
        }
        return wechatAppId;
    }

    public void setWechatAppId(String wechatAppId) {
        this.wechatAppId = wechatAppId;
    }

    public String getTecentAppId() {
        if(tecentAppId == null){
            Logs.e(TAG, "TecentAppId must not null!");
            tecentAppId = "";
        }
        return tecentAppId;
    }

    public void setTecentAppId(String tecentAppId) {
        this.tecentAppId = tecentAppId;
    }

    public String getCloudPushAppKey() {
        if(cloudPushAppKey == null){
            Logs.e(TAG, "CloudPushAppKey must not null!");
            cloudPushAppKey = "";
        }
        return cloudPushAppKey;
    }

    public void setCloudPushAppKey(String cloudPushAppKey) {
        this.cloudPushAppKey = cloudPushAppKey;
    }

    public String getCloudPushAppSecret() {
        if(cloudPushAppSecret == null){
            Logs.e(TAG, "CloudPushAppSecret must not null!");
            cloudPushAppSecret = "";
        }
        return cloudPushAppSecret;
    }

    public void setCloudPushAppSecret(String cloudPushAppSecret) {
        this.cloudPushAppSecret = cloudPushAppSecret;
    }

    public String getXiaomiPushId() {
        if(xiaomiPushId == null){
            Logs.e(TAG, "XiaomiPushId must not null!");
            xiaomiPushId = "";
        }
        return xiaomiPushId;
    }

    public void setXiaomiPushId(String xiaomiPushId) {
        this.xiaomiPushId = xiaomiPushId;
    }

    public String getXiaomiPushKey() {
        if(xiaomiPushKey == null){
            Logs.e(TAG, "XiaomiPushKey must not null!");
            xiaomiPushKey = "";
        }
        return xiaomiPushKey;
    }

    public void setXiaomiPushKey(String xiaomiPushKey) {
        this.xiaomiPushKey = xiaomiPushKey;
    }

    public String getOppoPushKey() {
        if(oppoPushKey == null){
            Logs.e(TAG, "OppoPushKey must not null!");
            oppoPushKey = "";
        }
        return oppoPushKey;
    }

    public void setOppoPushKey(String oppoPushKey) {
        this.oppoPushKey = oppoPushKey;
    }

    public String getOppoPushSecret() {
        if(oppoPushSecret == null){
            Logs.e(TAG, "OppoPushSecret must not null!");
            oppoPushSecret = "";
        }
        return oppoPushSecret;
    }

    public void setOppoPushSecret(String oppoPushSecret) {
        this.oppoPushSecret = oppoPushSecret;
    }

    /**
     * Unlike the other getters, a missing emAppKey falls back to a fixed non-empty default, not an
     * empty string.
     */
    public String getEmAppKey() {
        if (emAppKey == null) {
            Logs.e(TAG, "EmAppKey must not null!");
            emAppKey = "YOUR_DEFAULT_EM_APP_KEY";
        }
        return emAppKey;
    }

    public void setEmAppKey(String emAppKey) {
        this.emAppKey = emAppKey;
    }
}
