package com.autonavi.business.ajx3;

import android.content.Context;
import android.widget.TextView;

import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.business.webivew.presenter.NonePresenter;
import com.autonavi.minimap.common.R;

/**
 * The page of a JS page: its path comes as argument "url", its data as "jsData", and its page id,
 * when an ajx scheme names one, as "pageid". The JS page runtime is a stand-in, so the page shows
 * the path.
 */
public class Ajx3Page extends AbstractBasePage<NonePresenter> implements Ajx3PageInterface {
    private String mUrl;
    // handed to the JS page
    private Object mJsData;

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        setContentView(R.layout.ajx3_page);
        mUrl = getArguments().getString("url");
        mJsData = getArguments().getObject("jsData");
        ((TextView) findViewById(R.id.ajx3_url)).setText(mUrl);
    }

    @Override
    public String getAjx3Url() {
        return mUrl;
    }

    @Override
    public String getAjxPageId() {
        return getArguments().getString("pageid");
    }

    @Override
    protected NonePresenter createPresenter() {
        return new NonePresenter();
    }
}
