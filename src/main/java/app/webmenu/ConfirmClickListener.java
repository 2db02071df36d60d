/*
 * Dialog button handler that loads its stored URL in the browser activity and then dismisses the
 * dialog.
 */
package app.webmenu;

import android.content.DialogInterface;

import app.browser2.BrowserActivity;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final BrowserActivity activity;
    public final String url;

    public ConfirmClickListener(BrowserActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.loadUrl(url);
        // The load is requested before the dismiss, so the dialog closes after the new page has
        // been asked for.
        dialog.dismiss();
    }
}
