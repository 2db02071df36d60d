/*
 * Main-thread handler that finishes browser setup in two messages. Message 1 finds both web views
 * and keeps visible only the one that AppConfig.x5WebView selects. It makes that view
 * currentWebView and wires its progress, page, download and long-press handlers. Message 0 swaps
 * the loading layout for the content group, and other codes are ignored.
 */
package app.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import app.bridge.BrowserWebClient;
import app.bridge.BrowserWebViewClient;
import app.bridge.DownloadHandler;
import app.browser.WebViewConfigurator;
import app.browser.WebViewController;
import app.browser2.BrowserActivity;
import app.config.AppConfig;
import app.main.R;
import app.webmenu.WebImageLongClickListener;
import app.webmenu.WebLinkLongClickListener;
import app.webview.SwipeWebView;
import app.webview.TouchWebView;
import ui.UrlCallback;

public final class DelayedHandler extends Handler {
    public final BrowserActivity activity;

    public DelayedHandler(BrowserActivity activity) {
        // Bound to the main looper, so the view work below runs on the UI thread whichever thread
        // sends the message.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 1) {
            // The progress bar is set up first because both configurators below receive
            // activity.progressBar.
            activity.initProgressBar();
            activity.systemWebView = (TouchWebView) activity.findViewById(R.id.eb);
            activity.x5WebView = (SwipeWebView) activity.findViewById(R.id.ea);
            // The view that is not chosen is hidden and gets no clients, so later code has to go
            // through currentWebView or the matching field.
            if (AppConfig.x5WebView) {
                activity.systemWebView.setVisibility(View.GONE);
                activity.currentWebView = activity.x5WebView;
                // The controller is built only for what its constructor does, and the reference is
                // not kept.
                new WebViewController(activity, activity.x5WebView, activity.progressBar, activity);
                activity.x5WebView.setWebViewClient(new BrowserWebViewClient(0, activity));
                activity.x5WebView.setDownloadListener(new UrlCallback(activity));
                activity.x5WebView.setOnLongClickListener(new WebImageLongClickListener(activity, activity.x5WebView));
            } else {
                activity.x5WebView.setVisibility(View.GONE);
                activity.currentWebView = activity.systemWebView;
                new WebViewConfigurator(activity, activity.systemWebView, activity.progressBar, activity);
                activity.systemWebView.setWebViewClient(new BrowserWebClient(0, activity));
                activity.systemWebView.setDownloadListener(new DownloadHandler(activity));
                activity.systemWebView.setOnLongClickListener(new WebLinkLongClickListener(activity, activity.systemWebView));
            }
        } else if (message.what == 0) {
            activity.loadingLayout.setVisibility(View.GONE);
            activity.contentGroup.setVisibility(View.VISIBLE);
        }
    }
}
