/*
 * Runnable that asks the system to view url through an ACTION_VIEW intent started from the caller
 * activity. When no app can handle it, startActivity throws ActivityNotFoundException.
 */
package app.link;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.browser2.BrowserActivity;

public final class OpenLinkTask implements Runnable {
    public final BrowserActivity activity;
    public final Activity caller;
    public final String url;
    public final int mode;

    public OpenLinkTask(BrowserActivity activity, Activity caller, String url, int mode) {
        this.activity = activity;
        this.caller = caller;
        this.url = url;
        this.mode = mode;
    }

    @Override
    public void run() {
        caller.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
