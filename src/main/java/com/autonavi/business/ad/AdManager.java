/*
 * Decides at launch whether to show a splash ad, using server data saved on a previous run, and
 * shows it through a single-image or multi-image manager. Every path that starts the app goes
 * through mAdSplashCompleteListener, which forwards only the first call. When an ad is shown, its
 * show count is raised and an event is logged. Whether or not it is shown, the cache is pruned to
 * the stored items, and the finally block calls checkUpdate so a later launch can use newer data.
 */
package com.autonavi.business.ad;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ajx3.upgrade.Ajx3ActionLogUtil;
import com.autonavi.common.utils.RemotePackageConfig;

import org.json.JSONObject;

public class AdManager {
    /**
     * splash end flag,just avoid to call startApp repeatedly
     */
    private boolean mHasAppStarted = false;

    private IAdSplachListener mAdSplashListener;

    private FrameLayout mSplashLayout;

    private Activity mActivity;

    private FragmentManager mFragmentManager;

    /**
     * Guards the one real call to mAdSplashListener.startApp, since the splash managers, the
     * default branches and the exception path can each trigger it.
     */
    private AdSplashCompleteListener mAdSplashCompleteListener = new AdSplashCompleteListener() {
        @Override
        public void startApp() {
            if (!mHasAppStarted) {
                mHasAppStarted = true;
                mAdSplashListener.startApp();
            }
        }
    };

    public interface AdSplashCompleteListener {
        void startApp();
    }

    public AdManager(Activity activity, FragmentManager fragmentManager, FrameLayout splashLayout,
                     IAdSplachListener adSplashListener) {
        mFragmentManager = fragmentManager;
        mActivity = activity;
        mAdSplashListener = adSplashListener;
        mSplashLayout = splashLayout;
    }

    public void checkNeedShowAdSplash() {
        try {
            String serverData = AdUtil.getServerDataFromSP();
            AdResult adResult = AdUtil.parseServerData(serverData);
            if (AdUtil.shouldShowAd(adResult)) {
                AdUtil.saveAdShowSpForAjx(true);
                AdUtil.isShowSplash = true;
                // For type 1, exactly one item uses the single manager, while zero or several
                // items use the multi-image manager. Type 2 always uses the single manager. Any
                // other type starts the app at once, yet still counts the show and logs it below.
                switch (adResult.adType) {
                    case 1:
                        if (adResult.adItemList.size() == 1) {
                            AdSingleSplashManager adSplashManager = new AdSingleSplashManager(mActivity, mSplashLayout, adResult,
                                    mAdSplashCompleteListener);
                            adSplashManager.showSplashAd();
                        } else {
                            AdMutiImageSplashManager adSplashManager = new AdMutiImageSplashManager(mActivity, mSplashLayout, adResult,
                                    mAdSplashCompleteListener);
                            adSplashManager.showSplashAd();
                        }
                        break;
                    case 2:
                        AdSingleSplashManager adSingleSplashManager = new AdSingleSplashManager(mActivity, mSplashLayout, adResult,
                                mAdSplashCompleteListener);
                        adSingleSplashManager.showSplashAd();
                        break;
                    default:
                        mAdSplashCompleteListener.startApp();
                        break;
                }

                // The per-adId counter rises by one each time shouldShowAd passes, whichever
                // branch ran.
                int showTimes = AdUtil.getShowTimes(adResult.adId);
                AdUtil.updateShowTimes(adResult.adId, showTimes + 1);
                // action_log，开屏页展示打点
                final JSONObject mJsonObj = new JSONObject();
                try {
                    mJsonObj.put("id", adResult.adId);
                } catch (Exception ignore) {

                }
                // The event names depend on whether the remote package type is 1.
                if (RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1) {
                    Ajx3ActionLogUtil.actionEventOnline("dri-eventopenapppage", "eventopenapppage_show", mJsonObj);
                } else {
                    Ajx3ActionLogUtil.actionEventOnline("openapppage", "show_eventopenapppage", mJsonObj);
                }
            } else {
                mAdSplashCompleteListener.startApp();
            }

            // Pruning runs whether or not the ad was shown. clearSplashCache deletes files on its
            // own thread, while updateSplashPicsCache rewrites the index before this method
            // returns.
            if (adResult != null && adResult.adItemList != null && adResult.adItemList.size() > 0) {
                AdCacheAccess.clearSplashCache(AMapAppGlobal.getApplication(), adResult.adItemList);
                AdCacheAccess.updateSplashPicsCache(adResult.adItemList);
            }
        } catch (Exception e) {
            // Any exception still starts the app, and if startApp already ran, the guard makes
            // this call do nothing.
            e.printStackTrace();
            mAdSplashCompleteListener.startApp();
        } finally {
            AdDownloadManager.getInstance(AMapAppGlobal.getApplication()).checkUpdate();
        }
    }
}
