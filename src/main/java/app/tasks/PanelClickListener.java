/*
 * Click listener that loads one fixed URL, captured when it is constructed, into the browser
 * activity each time its view is tapped.
 */
package app.tasks;

import android.view.View;

import app.browser2.BrowserActivity;

public final class PanelClickListener implements View.OnClickListener {
    public final BrowserActivity activity;
    public final String url;
    public final int mode;

    public PanelClickListener(BrowserActivity activity, String url, int mode) {
        this.activity = activity;
        this.url = url;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        activity.loadUrl(url);
    }
}
