/*
 * Positive-button handler serving two dialogs, chosen by the constructor that built it. With a
 * geolocation callback, it grants the origin's request and asks that the grant be retained.
 * Otherwise it loads the stored address in the activity. Either way the dialog is dismissed
 * afterwards.
 */
package app.browser;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import app.browser2.BrowserActivity;

public final class GeoPermissionListener implements DialogInterface.OnClickListener {
    public BrowserActivity activity;
    public String title;
    public String url;
    public CustomChromeClient client;
    public GeolocationPermissionsCallback callback;
    public String origin;

    public GeoPermissionListener(BrowserActivity activity, String title, String url) {
        this.activity = activity;
        this.title = title;
        this.url = url;
    }

    public GeoPermissionListener(CustomChromeClient client, GeolocationPermissionsCallback callback, String origin) {
        this.client = client;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A non-null callback marks the geolocation form. The other form leaves it null and relies
        // on activity and url instead.
        if (callback != null) {
            callback.invoke(origin, true, true);
        } else {
            activity.loadUrl(url);
        }
        dialog.dismiss();
    }
}
