/*
 * Download listener that hands each download start to the single background dispatcher as a
 * DispatchTask with code 8 and the URL, instead of acting on the calling thread.
 */
package ui;

import com.tencent.smtt.sdk.DownloadListener;

import app.browser2.BrowserActivity;
import app.tasks.DispatchTask;
import app.webmenu.EventDispatcher;

public final class UrlCallback implements DownloadListener {
    public final BrowserActivity browser;

    public UrlCallback(BrowserActivity browser) {
        this.browser = browser;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long length) {
        EventDispatcher.getInstance().dispatch(new DispatchTask(this, 8, url));
    }
}
