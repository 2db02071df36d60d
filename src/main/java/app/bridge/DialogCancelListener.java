/*
 * When a dialog is cancelled, for example by back press or an outside touch, clears the activity's
 * pending file callbacks.
 */
package app.bridge;

import android.content.DialogInterface;

import app.browser2.BrowserActivity;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final BrowserActivity activity;

    public DialogCancelListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.clearFileCallbacks();
    }
}
