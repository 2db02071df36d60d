/*
 * Touch listener that never consumes an event: onTouch returns false, so each touch falls through
 * to the view's own handling.
 */
package app.tasks;

import android.view.MotionEvent;
import android.view.View;

import app.browser2.BrowserActivity;

public final class TouchAdapter implements View.OnTouchListener {
    public final int mode;
    public final BrowserActivity activity;

    public TouchAdapter(int mode, BrowserActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
