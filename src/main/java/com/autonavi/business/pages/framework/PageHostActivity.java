package com.autonavi.business.pages.framework;

import android.app.Activity;
import android.os.Bundle;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.foundation.common.PageBundle;

/**
 * The launcher: the activity that hosts the app's pages. It starts with the first page, an
 * Ajx3Page, and hands back presses to the page on top.
 */
public class PageHostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AMapAppGlobal.setActivity(this);
        AMapPageUtil.getPagesStacks().clear();
        AbstractBasePage.open(this, Ajx3Page.class, new PageBundle(), -1);
    }

    @Override
    public void onBackPressed() {
        if (!AbstractBasePage.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
