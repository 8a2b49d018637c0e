/*
 * onCreate inflates the layout, reads the config and starts loading its URL, passed through
 * HttpService.resolveUrl, in the one web view that back handling and destroyWebView also use. A
 * back press first walks the web view's history and closes the page only when none is left.
 * isFullScreenDisplayVideo always answers false.
 */
package com.autonavi.business.webivew.page;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.business.webivew.config.WebViewPageConfig;
import com.autonavi.business.webivew.presenter.NonePresenter;
import com.autonavi.core.network.inter.HttpService;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.jsaction.JavaScriptMethods;
import com.autonavi.minimap.common.R;
import com.autonavi.widget.webview.MultiTabWebView;

/**
 * Shows the URL of its argument "h5_config" (a WebViewPageConfig). When the page fails to load, the
 * web error page takes its place with the same config.
 */
public class WebViewPage extends AbstractBasePage<NonePresenter> implements IWebViewPage {
    private MultiTabWebView mWebView;

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        setContentView(R.layout.web_view_page);
        final WebViewPageConfig config = (WebViewPageConfig) getArguments().getObject("h5_config");
        mWebView = (MultiTabWebView) findViewById(R.id.web_view);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The error page is opened before this page closes, so when finish runs this page
                // is no longer on top. It is then taken out of the middle of the stack with
                // nothing new shown, and the error page stays in view, directly above the page
                // below.
                PageBundle bundle = new PageBundle();
                bundle.putObject("h5_config", config);
                startPage(WebErrorPage.class, bundle);
                finish();
            }
        });
        mWebView.loadUrl(HttpService.resolveUrl(config.getUrl()));
    }

    @Override
    protected void onHardwareBack() {
        // TYPE_IGNORE means the web view went back one entry, so the page stays open.
        if (onBack() == Page.ON_BACK_TYPE.TYPE_NORMAL) {
            finish();
        }
    }

    @Override
    public MultiTabWebView getWebView() {
        return mWebView;
    }

    /**
     * Goes back in the web view's history while it has one.
     */
    @Override
    public Page.ON_BACK_TYPE onBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return Page.ON_BACK_TYPE.TYPE_IGNORE;
        }
        return Page.ON_BACK_TYPE.TYPE_NORMAL;
    }

    @Override
    public void destoryWebView() {
        mWebView.destroy();
    }

    /**
     * This page offers its web content no JS bridge.
     */
    @Override
    public JavaScriptMethods getJavaScriptMethod() {
        return null;
    }

    @Override
    public boolean isFullScreenDisplayVideo() {
        return false;
    }

    @Override
    protected NonePresenter createPresenter() {
        return new NonePresenter();
    }
}
