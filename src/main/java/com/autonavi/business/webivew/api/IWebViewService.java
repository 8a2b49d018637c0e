/*
 * Declares how a page opens a web view page for a config; WebViewService implements it.
 */
package com.autonavi.business.webivew.api;

import com.autonavi.business.webivew.config.WebViewPageConfig;
import com.autonavi.foundation.common.IPageContext;

public interface IWebViewService {

    void openWebViewPage(IPageContext pageContext, WebViewPageConfig config);
}
