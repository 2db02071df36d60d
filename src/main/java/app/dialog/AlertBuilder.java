/*
 * Fluent builder over AlertParams: setter calls fill the shared params, and create hands them to a
 * new AlertDialogHandle.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

import app.main.R;

public final class AlertBuilder {
    public final AlertParams params;

    public AlertBuilder(Context context) {
        params = new AlertParams(context);
    }

    /**
     * Sets the negative button label to the R.string.ak text together with its listener, and
     * returns this so calls can be chained.
     */
    public AlertBuilder setNegativeListener(DialogInterface.OnClickListener listener) {
        params.negativeButtonText = params.context.getText(R.string.ak);
        params.negativeButtonListener = listener;
        return this;
    }

    public AlertDialogHandle create() {
        return new AlertDialogHandle(params);
    }
}
