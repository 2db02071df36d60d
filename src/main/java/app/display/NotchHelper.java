/*
 * Lets a window lay out into the display cutout on the short edges. It sets the mode on the given
 * LayoutParams, which take effect once applied to the window.
 */
package app.display;

import android.view.WindowManager;

public final class NotchHelper {

    public static void enableNotch(WindowManager.LayoutParams lp) {
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
