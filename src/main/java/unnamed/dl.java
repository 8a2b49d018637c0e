package unnamed;

import android.content.Context;

/**
 * Screen size.
 */
public class dl {
    /**
     * The screen width in pixels.
     */
    public static int a(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
