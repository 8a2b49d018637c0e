package com.autonavi.business.pages.framework;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.minimap.common.R;

/**
 * The launcher: the activity that hosts the app's pages.
 */
public class PageHostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AMapAppGlobal.setActivity(this);
        FrameLayout container = new FrameLayout(this);
        TextView title = new TextView(this);
        title.setText(R.string.app_name);
        container.addView(title);
        setContentView(container);
    }
}
