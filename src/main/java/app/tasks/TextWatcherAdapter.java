/*
 * Text watcher that shows the activity's go button only while the watched text is non-empty,
 * checking again after every edit.
 */
package app.tasks;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.browser2.BrowserActivity;

public final class TextWatcherAdapter implements TextWatcher {
    public final BrowserActivity activity;
    public final int mode;

    public TextWatcherAdapter(BrowserActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clearing the field to zero characters hides the button with GONE, so it also stops
        // taking layout space; any typed character makes it visible again.
        activity.goButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
