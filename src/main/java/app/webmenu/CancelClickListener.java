/*
 * Dialog button handler that either dismisses the dialog or, when not cancelable, ends the app's
 * whole process.
 */
package app.webmenu;

import android.content.DialogInterface;
import android.os.Process;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final boolean cancelable;

    public CancelClickListener(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (cancelable) {
            dialog.dismiss();
        } else {
            // Kills the app's own process instead of only closing the dialog.
            Process.killProcess(Process.myPid());
        }
    }
}
