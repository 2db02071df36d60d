/*
 * Static window helpers: applyColor forwards to setStatusBarColor, which turns on system-bar
 * background drawing before it sets the status bar colour.
 */
package app.util;

import android.app.Activity;
import android.view.WindowManager;

public final class ViewUtil {

    /**
     * Shared text zoom percentage, starting at 100.
     */
    public static int textZoom = 100;

    public static void setStatusBarColor(Activity activity, int color) {
        // The colour set next only shows once the window draws the system bar backgrounds itself.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    public static void applyColor(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }
}
