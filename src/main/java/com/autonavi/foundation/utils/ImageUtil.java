package com.autonavi.foundation.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class ImageUtil {
    private static final int CORNER_RADIUS_DP = 4;

    /**
     * A rectangle with rounded corners in the colour, drawn with the alpha (0 to 255).
     */
    public static Drawable createRoundRectDrawable(int color, int alpha) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(CORNER_RADIUS_DP * Resources.getSystem().getDisplayMetrics().density);
        drawable.setAlpha(alpha);
        return drawable;
    }

    /**
     * Shows pressed while the view is pressed, normal otherwise.
     */
    public static Drawable generatePressedSelector(Drawable pressed, Drawable normal) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        selector.addState(new int[]{}, normal);
        return selector;
    }
}
