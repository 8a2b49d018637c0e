package com.autonavi.business.pages.framework;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentController;
import android.support.v4.app.FragmentHostCallback;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.autonavi.business.ad.AdManager;
import com.autonavi.business.ad.IAdSplachListener;
import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.foundation.common.PageBundle;

/**
 * The launcher: the activity that hosts the app's pages. It starts with the first page, an
 * Ajx3Page, with the splash ad laid over it until the splash calls startApp, and hands back
 * presses to the page on top.
 */
public class PageHostActivity extends Activity implements IAdSplachListener {
    private FrameLayout mSplashLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AMapPageUtil.getPagesStacks().clear();
        AbstractBasePage.open(this, Ajx3Page.class, new PageBundle(), -1);
        // The splash covers the first page; a link on it opens its page over the first page.
        mSplashLayout = new FrameLayout(this);
        addContentView(mSplashLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The splash is handed this activity's support fragment manager, which hosts no fragment.
        FragmentController fragments = FragmentController.createController(new FragmentHostCallback<Activity>(this, new Handler(), 0) {
            @Override
            public Activity onGetHost() {
                return PageHostActivity.this;
            }
        });
        fragments.attachHost(null);
        new AdManager(this, fragments.getSupportFragmentManager(), mSplashLayout, this).checkNeedShowAdSplash();
    }

    /**
     * The splash is over: takes it off the first page (a page opened from it has already replaced
     * it).
     */
    @Override
    public void startApp() {
        ViewGroup parent = (ViewGroup) mSplashLayout.getParent();
        if (parent != null) {
            parent.removeView(mSplashLayout);
        }
    }

    @Override
    public void onBackPressed() {
        if (!AbstractBasePage.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
