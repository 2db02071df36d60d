/*
 * Touch listener that gives the touched view focus on press or release if it lacks focus, then
 * returns false so the view still handles the touch itself.
 */
package tasks;

import android.view.MotionEvent;
import android.view.View;

public final class WebTouchListener implements View.OnTouchListener {
    public final int mode;
    public final Object webView;

    public WebTouchListener(int mode, Object webView) {
        this.mode = mode;
        this.webView = webView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !view.hasFocus()) {
            view.requestFocus();
        }
        return false;
    }
}
