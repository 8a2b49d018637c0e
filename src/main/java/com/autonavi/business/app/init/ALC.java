/*
 * Sets up the cloud logging component at application start. It fills a CloudRequest with two
 * strategy objects, a product name, a log directory, two network callbacks and cache limits, then
 * validates it. Once valid, the request starts LogInitializer and an app-init event is dispatched.
 * If the app's SD-card directory is unavailable, the whole setup is skipped.
 */
package com.autonavi.business.app.init;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.autonavi.business.app.amapLog.AMAPLogNetwork;
import com.autonavi.business.app.amapLog.AMapLogAllInCloudStrategy;
import com.autonavi.business.app.amapLog.AMapLogAllInNetwork;
import com.autonavi.business.app.amapLog.AMapLogCloudStrategy;
import com.autonavi.business.app.amapLog.AmapLogConstant;
import com.autonavi.business.wing.WingApplication;
import com.autonavi.foundation.network3.NetworkParam;
import com.autonavi.foundation.utils.FileUtil;
import com.autonavi.foundation.utils.MapSharePreference;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.List;

import unnamed.CloudRequest;
import unnamed.LocationDispatcher;
import unnamed.LogGroupSwitches;
import unnamed.LogInitializer;

public class ALC extends Initialization {
    private final String TAG = ALC.class.getSimpleName();
    private AMapLogCloudStrategy mLogCloudStrategy;
    private AMapLogAllInCloudStrategy mLogAllInCloudStrategy;

    /**
     * Both strategy objects are created once per instance and passed to every request this
     * instance builds.
     */
    public ALC() {
        this.mLogCloudStrategy = new AMapLogCloudStrategy("");
        this.mLogAllInCloudStrategy = new AMapLogAllInCloudStrategy("");
    }

    @Override
    @NonNull
    String getBizName() {
        return "ALC";
    }

    @Override
    public void doInitialization(WingApplication application) {
        initAMapLog(application);
    }

    private void initAMapLog(Application application) {

        final String logPath = FileUtil.getAppSDCardFileDir();
        // An empty base directory silently skips logging setup, with no exception and no app-init
        // event.
        if (TextUtils.isEmpty(logPath)) {
            return;
        }
        CloudRequest.RequestHolder holder = new CloudRequest.RequestHolder();
        // Logs go in an "alc" subdirectory under the base directory.
        File targetLogFileDir = new File(logPath, "alc");
        // Both strategies are set on the request before CloudRequest.clearPending runs.
        initCloudStrategy(holder);
        CloudRequest.clearPending(holder.request);
        String productName = NetworkParam.getDiv();
        CloudRequest.setProductName(holder.request, productName);//产品渠道标识符
        String localDir = targetLogFileDir.getAbsolutePath();
        CloudRequest.setLogDir(holder.request, localDir);//产品日志统一存放目录
        AMAPLogNetwork network = new AMAPLogNetwork();
        CloudRequest.setSyncCallback(holder.request, network);//上报请求Network封装处理
        AMapLogAllInNetwork allInNetwork = new AMapLogAllInNetwork();
        CloudRequest.setNetworkCallback(holder.request, allInNetwork);//全息Log的上报请求封装处理
        // These limits are 40 files and 153600 per cache file, so the later fallbacks to the
        // defaults never apply on this path.
        CloudRequest.setMaxLogCount(holder.request, 40);//设置日志缓存文件最大数量
        CloudRequest.setMaxLogSize(holder.request, 153600);//设置日志缓存文件最大大小
        Context applicationContext = application.getApplicationContext();
        // The product name comes from NetworkParam.getDiv(), so an empty value there makes this
        // throw and stops initialization before LogInitializer.start.
        if (TextUtils.isEmpty(CloudRequest.getProductName(holder.request)) || TextUtils.isEmpty(CloudRequest.getLogDir(holder.request))
                || CloudRequest.getSyncCallback(holder.request) == null) {
            throw new InvalidParameterException("Logs日志参数设置错误!");
        }
        // Values of zero or less are replaced with CloudRequest's defaults.
        if (CloudRequest.getMaxLogCount(holder.request) <= 0) {
            CloudRequest.setMaxLogCount(holder.request, CloudRequest.getDefaultMaxLogCount());
        }

        if (CloudRequest.getMaxLogSize(holder.request) <= 0) {
            CloudRequest.setMaxLogSize(holder.request, CloudRequest.getDefaultMaxLogSize());
        }
        // The app-init event is dispatched only after the logger has started.
        LogInitializer.start(applicationContext, holder.request);
        LocationDispatcher.dispatch(AmapLogConstant.ALC_FROM_NATIVE, AmapLogConstant.ALC_EVENTCODE_APPINIT, "");
    }

    private void initCloudStrategy(CloudRequest.RequestHolder holder) {
        CloudRequest.setCloudStrategy(holder.request, mLogCloudStrategy);//设置普通日志定制策略
        CloudRequest.setAllInCloudStrategy(holder.request, mLogAllInCloudStrategy);//设置全息日志定制策略
    }

    /**
     * 按分组 id 生成全息日志开关表，isAllOpen 为 false 时全部关闭
     */
    private LongSparseArray getLogAllInGroupSwitchList(boolean isAllOpen, MapSharePreference sharedPreferences) {
        // When isAllOpen is true, each id's switch is read from preferences under its decimal
        // string and defaults to true. For example, an id of 1001 with no stored key gives true.
        // When isAllOpen is false, every id maps to false.
        List<Long>  logAllInKeyList = LogGroupSwitches.getIds();
        int len = logAllInKeyList.size();
        LongSparseArray logAllInGroupSwitchList = new LongSparseArray();
        boolean openSwitch;
        for (int i = 0; i < len; i++) {
            if (isAllOpen) {
                openSwitch = sharedPreferences.getBooleanValue(String.valueOf(logAllInKeyList.get
                                (i)),
                        true);
            } else {
                openSwitch = false;
            }

            logAllInGroupSwitchList.put(logAllInKeyList.get(i), openSwitch);
        }
        return logAllInGroupSwitchList;
    }
}
