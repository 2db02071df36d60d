/*
 * Dialog click handler whose mode, fixed at construction, picks one reaction. It can open the
 * system all-files-access settings page for this package, request storage write permission, launch
 * a camera capture or a file picker for an attachment, finish the activity, or just dismiss. In
 * the attachment mode the clicked index chooses the source. The camera and picker results come
 * back to the activity's onActivityResult under the request codes used here.
 */
package app.bridge;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import app.browser2.BrowserActivity;
import app.permission.PermissionCompat;

public final class AttachmentClickListener implements DialogInterface.OnClickListener {
    public final BrowserActivity activity;
    public final int mode;

    public AttachmentClickListener(BrowserActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName())));
                return;
            case 2:
                PermissionCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                return;
            case 3:
                if (which == 0) {
                    // A fresh MediaStore row is created first and stored on the activity, so the
                    // camera app writes the photo there and the activity can find it when request
                    // code 11 returns.
                    activity.cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    capture.putExtra(MediaStore.EXTRA_OUTPUT, activity.cameraUri);
                    activity.startActivityForResult(capture, 11);
                } else if (which == 1) {
                    Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                    pick.addCategory(Intent.CATEGORY_OPENABLE);
                    pick.setType("*/*");
                    activity.startActivityForResult(pick, 10000);
                } else {
                    activity.clearFileCallbacks();
                }
                return;
            case 4:
                activity.finish();
                return;
            // Mode 1 and every value not listed above only dismiss the dialog.
            default:
                dialog.dismiss();
        }
    }
}
