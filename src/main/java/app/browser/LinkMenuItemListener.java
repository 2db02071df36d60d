/*
 * Runnable that captures a context, title, address and kind. When run, it hands them to a new
 * DownloadTask and runs that task on the same thread.
 */
package app.browser;

import android.content.Context;

public final class LinkMenuItemListener implements Runnable {
    public final Context context;
    public final String title;
    public final String url;
    public final int kind;

    public LinkMenuItemListener(Context context, String title, String url, int kind) {
        this.context = context;
        this.title = title;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public void run() {
        new DownloadTask(context, title, url, kind).run();
    }
}
