/*
 * Reads the screen height in pixels and converts dp to px from the display metrics.
 */
package utils;

import android.content.Context;

/** Screen sizes and dp to px. */
public class DisplayUtil {
    public static int getMobileHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to nearest: 3dp at density 1.5 is 4.5, which gives
        // 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
