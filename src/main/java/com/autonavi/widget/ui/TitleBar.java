package com.autonavi.widget.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.minimap.common.R;

/**
 * A page's title bar: a back button, the title and a second back button ("ex back", that closes),
 * each a widget that setWidgetVisibility shows or hides by its id.
 */
public class TitleBar extends LinearLayout {
    private static final int WIDGET_BACK = 1;
    private static final int WIDGET_TITLE = 2;
    private static final int WIDGET_EX_BACK = 4;

    private final SparseArray<View> mWidgets = new SparseArray<>();

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#0091ff"));
        addWidget(WIDGET_BACK, new Button(context), R.string.title_bar_back);
        addWidget(WIDGET_TITLE, new TextView(context), 0);
        addWidget(WIDGET_EX_BACK, new Button(context), R.string.title_bar_close);
    }

    private void addWidget(int widgetId, TextView widget, int text) {
        if (text != 0) {
            widget.setText(text);
        }
        mWidgets.put(widgetId, widget);
        addView(widget);
    }

    /**
     * A widget id that the bar lacks changes nothing.
     */
    public void setWidgetVisibility(int widgetId, int visibility) {
        View widget = mWidgets.get(widgetId);
        if (widget != null) {
            widget.setVisibility(visibility);
        }
    }

    public void setOnBackClickListener(OnClickListener listener) {
        mWidgets.get(WIDGET_BACK).setOnClickListener(listener);
    }

    public void setOnExBackClickListener(OnClickListener listener) {
        mWidgets.get(WIDGET_EX_BACK).setOnClickListener(listener);
    }
}
