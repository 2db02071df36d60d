/*
 * View click handler for the two buttons of a MessageDialog. Index 0 forwards to the dialog's left
 * listener and any other index to its right one, then the dialog is dismissed.
 */
package app.bridge;

import android.content.DialogInterface;
import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final MessageDialog dialog;
    public final int which;

    public ButtonClickListener(MessageDialog dialog, int which) {
        this.dialog = dialog;
        this.which = which;
    }

    @Override
    public void onClick(View view) {
        DialogInterface.OnClickListener listener = which == 0 ? dialog.leftClickListener : dialog.rightClickListener;
        // A missing listener is skipped, but the dismissal below still happens.
        if (listener != null) {
            listener.onClick(dialog, which);
        }
        dialog.dismiss();
    }
}
