/*
 * Both buttons lead into one onClick, which picks the listener key by the tapped button's id.
 * Listeners arrive as bundle objects under the two keys; when the key for a button holds none,
 * that tap only closes the page.
 */
package com.autonavi.business.sctx;

import android.content.Context;
import android.view.View;

import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.business.webivew.presenter.NonePresenter;
import com.autonavi.minimap.common.R;

/**
 * The navigation disclaimer, shown before the first navigation. Agreeing or cancelling closes the
 * page and calls the listener the bundle holds for that choice.
 */
public class NaviDeclarePage extends AbstractBasePage<NonePresenter> implements View.OnClickListener {

    public interface Listener {
        void onActionHappen();
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        setContentView(R.layout.navi_declare_page);
        findViewById(R.id.navi_declare_agree).setOnClickListener(this);
        findViewById(R.id.navi_declare_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Listener listener = (Listener) getArguments().getObject(view.getId() == R.id.navi_declare_agree
                ? "bundle_key_agree_listener" : "bundle_key_cancel_listener");
        // The page is closed before the listener runs, so the disclaimer is already off the stack
        // and the page below it shown when the listener acts.
        finish();
        if (listener != null) {
            listener.onActionHappen();
        }
    }

    @Override
    protected NonePresenter createPresenter() {
        return new NonePresenter();
    }
}
