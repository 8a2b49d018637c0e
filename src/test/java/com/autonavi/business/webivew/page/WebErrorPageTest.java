/*
 * Opens a web page through IWebViewService, then fails its load through the WebViewClient shadow,
 * and checks the error page that takes its place. Pressing refresh while offline only toasts.
 * Tapping the text while online reopens the URL in a new WebViewPage. The title's first child goes
 * back to the page that opened the web page.
 */
package com.autonavi.business.webivew.page;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.framework.PageHostActivity;
import com.autonavi.business.webivew.api.IWebViewService;
import com.autonavi.business.webivew.config.WebViewPageConfig;
import com.autonavi.core.network.inter.HttpService;
import com.autonavi.foundation.common.AMapServiceManager;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.minimap.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebErrorPageTest {

    private static WebViewPage failLoading() {
        WebViewPage page = (WebViewPage) AMapPageUtil.getPageContext();
        // Reports error code -2 for the URL the page loaded.
        shadowOf(page.getWebView()).getWebViewClient().onReceivedError(page.getWebView(), -2, "offline", "https://example.com/a");
        return page;
    }

    @Test
    public void failedWebPageShowsErrorPageThatRetriesWhenOnlineElseToasts() {
        Activity host = Robolectric.buildActivity(PageHostActivity.class).setup().get();
        IPageContext first = AMapPageUtil.getPageContext();
        WebViewPageConfig config = new WebViewPageConfig("https://example.com/a");
        AMapServiceManager.getService(IWebViewService.class).openWebViewPage(first, config);
        WebViewPage webPage = failLoading();
        // The page loads the URL in the form that HttpService.resolveUrl gives.
        assertEquals(HttpService.resolveUrl("https://example.com/a"), shadowOf(webPage.getWebView()).getLastLoadedUrl());
        WebErrorPage errorPage = (WebErrorPage) AMapPageUtil.getPageContext();
        // The error page replaces the web page, leaving the first page and the error page.
        assertEquals(2, AMapPageUtil.getPagesStacks().size());
        Spanned text = (Spanned) ((TextView) host.findViewById(R.id.web_error_text)).getText();
        // The error text carries one colored span, starting at character 5.
        assertEquals(5, text.getSpanStart(text.getSpans(0, text.length(), ForegroundColorSpan.class)[0]));

        ConnectivityManager connectivity = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, refresh shows the network-error toast and the error page stays.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.findViewById(R.id.btn_refresh).performClick();
        assertEquals(host.getString(R.string.net_error_message), ShadowToast.getTextOfLatestToast());
        assertSame(errorPage, AMapPageUtil.getPageContext());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Back online, tapping the text opens a fresh WebViewPage for the same URL.
        host.findViewById(R.id.web_error_text).performClick();
        WebViewPage retried = (WebViewPage) AMapPageUtil.getPageContext();
        assertNotSame(webPage, retried);
        assertEquals(HttpService.resolveUrl("https://example.com/a"), shadowOf(retried.getWebView()).getLastLoadedUrl());

        // A second failure brings the error page back, and its title's first child returns to the
        // first page.
        failLoading();
        ((ViewGroup) host.findViewById(R.id.title)).getChildAt(0).performClick();
        assertSame(first, AMapPageUtil.getPageContext());
    }
}
