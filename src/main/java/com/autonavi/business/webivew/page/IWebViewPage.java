/*
 * Declares what a page that hosts a web view exposes: its tabbed web view, back handling, web view
 * teardown, the JavaScript bridge and full-screen video state.
 */
package com.autonavi.business.webivew.page;

import com.autonavi.business.pages.fragmentcontainer.page.IPage;
import com.autonavi.foundation.common.Page;
import com.autonavi.jsaction.JavaScriptMethods;
import com.autonavi.widget.webview.MultiTabWebView;

public interface IWebViewPage extends IPage {

    MultiTabWebView getWebView();

    Page.ON_BACK_TYPE onBack();

    void destoryWebView();

    JavaScriptMethods getJavaScriptMethod();

    boolean isFullScreenDisplayVideo();
}
