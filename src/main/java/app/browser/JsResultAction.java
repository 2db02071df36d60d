/*
 * Button handler for system WebView JavaScript dialogs. Modes 1 and 3 confirm the pending JsResult
 * and any other mode cancels it, which answers the waiting page, and then the dialog closes.
 */
package app.browser;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsResultAction implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int mode;

    public JsResultAction(JsResult result, int mode) {
        this.result = result;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mode == 1 || mode == 3) {
            result.confirm();
        } else {
            result.cancel();
        }
        dialog.dismiss();
    }
}
