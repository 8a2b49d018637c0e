package com.amap.sctx.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import java.util.Locale;

/**
 * The info window over the car: remaining distance and minutes, and the price when there is one.
 */
public class SCTXInfoWindow extends TextView {

    public SCTXInfoWindow(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        setTextColor(Color.BLACK);
        setPadding(16, 8, 16, 8);
    }

    public void updateInfo(float distance, long minutes, float price) {
        String text = String.format(Locale.US, "%.1f km  %d min", distance / 1000f, minutes);
        setText(price > 0 ? text + String.format(Locale.US, "  %.2f", price) : text);
    }
}
