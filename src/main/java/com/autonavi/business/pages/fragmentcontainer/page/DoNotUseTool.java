package com.autonavi.business.pages.fragmentcontainer.page;

import android.content.Intent;
import android.net.Uri;

import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.bundle.inter.IPageManifest;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.common.utils.Logs;
import com.autonavi.foundation.common.AMapServiceManager;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.PageBundle;

public class DoNotUseTool {
    private static final String TAG = "DoNotUseTool";

    /**
     * Opens the page that the page manifest gives for the intent's scheme on top of the current
     * page, with the scheme's query parameters as strings. An Ajx3Page also gets the JS page's path
     * as "url" and its data as "jsData", as PageBackImpl hands them.
     */
    public static void startScheme(Intent intent) {
        Uri uri = intent.getData();
        IPageContext pageContext = AMapPageUtil.getPageContext();
        Class<?> pageClass = uri == null ? null : AMapServiceManager.getService(IPageManifest.class).getPage(uri.toString());
        if (pageClass == null || pageContext == null) {
            Logs.e(TAG, "no page for " + uri);
            return;
        }
        PageBundle bundle = new PageBundle();
        for (String name : uri.getQueryParameterNames()) {
            bundle.putString(name, uri.getQueryParameter(name));
        }
        if (pageClass == Ajx3Page.class) {
            bundle.putString("url", uri.getQueryParameter("path"));
            bundle.putObject("jsData", uri.getQueryParameter("data"));
        }
        pageContext.startPage(pageClass, bundle);
    }
}
