/*
 * Dialog button handler that closes the dialog it was clicked in and takes no other action.
 */
package app.browser;

import android.content.DialogInterface;

public final class GeoCancelListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final CustomChromeClient client;

    public GeoCancelListener(int mode, CustomChromeClient client) {
        this.mode = mode;
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
