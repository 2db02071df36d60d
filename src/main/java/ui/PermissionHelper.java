/*
 * Holds a reference to an activity and defines no other behaviour.
 */
package ui;

import android.app.Activity;

public class PermissionHelper {
    public final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }
}
