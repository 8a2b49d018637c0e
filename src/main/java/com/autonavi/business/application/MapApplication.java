/*
 * Supplies the ApplicationConfig for this build and sets the global LocalRes.isSDK flag. Since
 * isSdk returns false here, each call builds a fresh config from fixed values.
 */
package com.autonavi.business.application;

import com.autonavi.foundation.utils.LocalRes;

public class MapApplication extends BaseMapApplication{

    protected boolean isSdk() {
        return false;
    }

    @Override
    public boolean isSupportImmersive() {
        return true;
    }

    protected ApplicationConfig getConfig() {
        return null;
    }

    @Override
    public ApplicationConfig getApplicationConfig() {

        // LocalRes.isSDK is rewritten on each call; SDK builds take their config from getConfig,
        // which returns null unless a subclass overrides it.
        if (isSdk()) {
            LocalRes.isSDK = true;
            return getConfig();
        }
        LocalRes.isSDK = false;
        ApplicationConfig config = new ApplicationConfig();

        config.setEmAppKey("YOUR_EM_APP_KEY");// 环信key
        config.setCloudPushAppKey("YOUR_CLOUD_PUSH_APP_KEY");// 云推送key
        config.setCloudPushAppSecret("YOUR_CLOUD_PUSH_APP_SECRET");// 云推送secret
        // Empty values pass their getters without an error log, unlike unset ones.
        config.setXiaomiPushId("");// 小米推送ID
        config.setXiaomiPushKey("");// 小米推送KEY
        config.setOppoPushKey("");// Oppo推送KEY
        config.setOppoPushSecret("");// Oppo推送Secret
        config.setWechatAppId("YOUR_WECHAT_APP_ID");// 微信APPID
        config.setTecentAppId("");// 腾讯APPID
        config.setDingTalkAppId("YOUR_DINGTALK_APP_ID");// 钉钉APPID

        return config;
    }
}
