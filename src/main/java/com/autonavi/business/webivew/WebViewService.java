/*
 * Puts the config in a new bundle under "h5_config", where WebViewPage reads it back, and opens
 * that page from the given page context, so it goes on top of the stack.
 */
package com.autonavi.business.webivew;

import com.autonavi.business.webivew.api.IWebViewService;
import com.autonavi.business.webivew.config.WebViewPageConfig;
import com.autonavi.business.webivew.page.WebViewPage;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.PageBundle;

/**
 * Opens web view pages; the application registers it as the IWebViewService service.
 */
public class WebViewService implements IWebViewService {

    @Override
    public void openWebViewPage(IPageContext pageContext, WebViewPageConfig config) {
        PageBundle bundle = new PageBundle();
        bundle.putObject("h5_config", config);
        pageContext.startPage(WebViewPage.class, bundle);
    }
}
