/*
 * Stores the activity, fragment manager and splash listener given to it for showing a GIF splash
 * ad.
 */
package com.autonavi.business.ad;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class AdGifSplashManager {
    private Activity mActivity;
    private FragmentManager mFragmentManager;
    private IAdSplachListener mAdSplashListener;

    public AdGifSplashManager(Activity context, FragmentManager fragmentManager, IAdSplachListener adSplashListener) {
        mActivity = context;
        mFragmentManager = fragmentManager;
        mAdSplashListener = adSplashListener;
    }

    public void showSplashAd(AdResult adResult) {

    }
}
