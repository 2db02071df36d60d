/*
 * Focus listener that selects all text in the activity's address field whenever the view gains
 * focus, so typing replaces the current address. Losing focus does nothing.
 */
package app.tasks;

import android.view.View;

import app.browser2.BrowserActivity;

public final class FocusChangeAdapter implements View.OnFocusChangeListener {
    public final BrowserActivity activity;
    public final int mode;

    public FocusChangeAdapter(BrowserActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            activity.urlEditText.selectAll();
        }
    }
}
