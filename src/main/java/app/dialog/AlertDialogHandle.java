/*
 * AlertDialog built entirely from an AlertParams at construction: a title, an optional message,
 * positive and negative buttons, and an optional item list shown in a ListView. Tapping an item
 * reports its position through the items listener as if it were a button index, then closes the
 * dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public final class AlertDialogHandle extends AlertDialog implements AdapterView.OnItemClickListener {
    public final AlertParams params;

    public AlertDialogHandle(AlertParams params) {
        super(params.context);
        this.params = params;
        setTitle(params.title);
        // Each optional part is added only when its params field is set, so an unset button does
        // not appear.
        if (params.message != null) {
            setMessage(params.message);
        }
        if (params.positiveButtonText != null) {
            setButton(BUTTON_POSITIVE, params.positiveButtonText, params.positiveButtonListener);
        }
        if (params.negativeButtonText != null) {
            setButton(BUTTON_NEGATIVE, params.negativeButtonText, params.negativeButtonListener);
        }
        if (params.items != null) {
            ListView list = new ListView(params.context);
            list.setAdapter(new ArrayAdapter<>(params.context, android.R.layout.simple_list_item_1, params.items));
            list.setOnItemClickListener(this);
            setView(list);
        }
        setOnCancelListener(params.onCancelListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // itemsListener must be set whenever items are, because it is called here without a check.
        params.itemsListener.onClick(this, position);
        dismiss();
    }

    public void close() {
        dismiss();
    }
}
