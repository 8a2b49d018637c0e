/*
 * Shows an error screen after a web page fails to load and lets the user retry. Tapping the retry
 * text or the refresh button reopens a web view page, but only when the network is reachable and
 * the page arguments carry a WebViewPageConfig under "h5_config". Otherwise the page shows a
 * network error toast and stays open. The title bar back controls and the hardware back key close
 * the page.
 */
package com.autonavi.business.webivew.page;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.webivew.api.IWebViewService;
import com.autonavi.business.webivew.config.WebViewPageConfig;
import com.autonavi.business.webivew.presenter.NonePresenter;
import com.autonavi.business.wing.BundleServiceManager;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.foundation.network.util.NetworkReachability;
import com.autonavi.foundation.utils.ToastHelper;
import com.autonavi.minimap.ajx3.util.ImmersiveStatusBarUtil;
import com.autonavi.minimap.common.R;
import com.autonavi.widget.ui.TitleBar;

public final class WebErrorPage extends AbstractBasePage<NonePresenter> implements View.OnClickListener {

    @Override
    public final void onCreate(Context savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_error_fragment);
        initView();
    }

    // views------------------------------------------------------
    private void initView() {

        // Both back listeners point at this page, so their clicks reach onClick's fallback branch,
        // which closes the page.
        TitleBar titleBar = (TitleBar) findViewById(R.id.title);
        titleBar.setWidgetVisibility(33, View.GONE);
        titleBar.setWidgetVisibility(2, View.GONE);
        titleBar.setOnBackClickListener(this);
        titleBar.setOnExBackClickListener(this);

        TextView errorText = (TextView) findViewById(R.id.web_error_text);
        String source = getContext().getString(R.string.webview_error_retry);
        SpannableString spannableString = new SpannableString(source);
        // The color span runs from index 5 to the end, so the first five characters keep the
        // default text color. The string must have at least five characters, or setSpan throws.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0091ff")), 5, source.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        errorText.setText(spannableString);
        findViewById(R.id.web_error_text).setOnClickListener(this);
        findViewById(R.id.btn_refresh).setOnClickListener(this);

        // The spacer view is sized to the system status bar height and given the title bar's
        // background. The title bar color then shows behind a transparent status bar.
        if (ImmersiveStatusBarUtil.isDeviceSupportImmersive()) {
            View statusBar = findViewById(R.id.statusBar);
            int statusBarHeight = ImmersiveStatusBarUtil.getStatusBarHeight(getContext());
            statusBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
            statusBar.setBackground(titleBar.getBackground());
            ImmersiveStatusBarUtil.setStatusBarLightMode(getActivity(), Color.parseColor("#00000000"));
        }

    }


    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // Any other clicked view, such as the title bar back controls, just closes the page.
        if (id != R.id.web_error_text && id != R.id.btn_refresh) {
            finish();
            return;
        }
        PageBundle pageBundle = getArguments();
        // The error page finishes before the web view page opens with the stored config, so it is
        // replaced rather than left under the reopened page.
        if (NetworkReachability.isConnected(getContext()) && pageBundle != null
                && pageBundle.getObject("h5_config") != null) {
            finish();
            WebViewPageConfig webViewPageConfig = (WebViewPageConfig) pageBundle.getObject("h5_config");
            IWebViewService iWebViewService = BundleServiceManager.getInstance().getBundleService(IWebViewService.class);
            if (iWebViewService != null) {
                iWebViewService.openWebViewPage(AMapPageUtil.getPageContext(), webViewPageConfig);
            }
            return;
        }
        // Reached when offline, when there are no arguments, or when "h5_config" is missing. The
        // page stays open so the user can retry.
        ToastHelper.showToast(getString(R.string.net_error_message));
    }

    @Override
    protected final void onHardwareBack() {
        finish();
    }


    @Override
    protected final NonePresenter createPresenter() {
        return new NonePresenter();
    }
}
