/*
 * Click handler for dialog buttons that closes the dialog it belongs to on any click, whichever
 * button fired it.
 */
package actions;

import android.content.DialogInterface;

import app.tasks.DispatchTask;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final DispatchTask task;
    public final int mode;

    public DialogActionListener(DispatchTask task, int mode) {
        this.task = task;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
