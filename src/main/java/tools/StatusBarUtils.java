/*
 * Sets an activity's status bar colour from a colour resource on Android 5.0 and later, and does
 * nothing on older versions.
 */
package tools;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * 设置状态栏颜色
 */
public class StatusBarUtils {

    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window must draw the system bar backgrounds for setStatusBarColor to take
            // effect.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorResId));
        }
    }
}
