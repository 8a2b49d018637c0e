package com.autonavi.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of the app's web pages.
 */
public class MultiTabWebView extends WebView {

    public MultiTabWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
