/*
 * Thin permission helpers. One checks a permission for this process's pid and uid, and the other
 * requests permissions with the fixed request code 1.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public final class PermissionCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 1);
    }
}
