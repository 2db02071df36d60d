/*
 * Prepares a TouchWebView for browsing in its constructor and holds the state that the page
 * callbacks share. The constructor reads the saved text zoom from shared preferences and applies a
 * fixed set of WebSettings. It registers a JavaScript bridge, styles the progress bar, and
 * installs the page and chrome clients last. After that, animateProgress drives the bar through a
 * single ValueAnimator that each call replaces.
 */
package app.browser;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.bridge.BrowserWebClient;
import app.browser2.BrowserActivity;
import app.browser2.SdkApplication;
import app.browser2.StringDecoder;
import app.config.AppConfig;
import app.util.ViewUtil;
import app.webview.TouchWebView;

public final class WebViewConfigurator {
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public View loadingView;
    /**
     * The one animator in use at a time; animateProgress cancels and replaces it on every call.
     */
    public ValueAnimator progressAnimator;
    public int progress = 0;
    public final BrowserActivity activity;
    public final TouchWebView webView;
    public final ProgressBar progressBar;
    public final Context context;
    public WebSettings settings;

    /**
     * Requires SdkApplication.instance to be set and throws IllegalStateException otherwise. Both
     * clients are created first and installed only at the end, after the settings are in place.
     */
    public WebViewConfigurator(BrowserActivity activity, TouchWebView webView, ProgressBar progressBar, BrowserActivity context) {
        new ArrayList<>();
        BrowserWebClient webClient = new BrowserWebClient(1, this);
        WebChromeHandler chromeHandler = new WebChromeHandler(this);
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        this.settings = webView.getSettings();
        JsBridge jsBridge = new JsBridge(this);
        blank();
        SystemClock.uptimeMillis();
        // Page scripts reach JsBridge under the decoded interface name, and JavaScript is enabled
        // further down.
        webView.addJavascriptInterface(jsBridge, StringDecoder.decodeUrlText(decodeBase64Text("")));
        this.settings.setBlockNetworkImage(false);
        Context appContext = SdkApplication.instance;
        if (appContext == null) {
            throw new IllegalStateException();
        }
        // The current in-memory zoom is the default used when nothing is stored.
        int savedZoom = ViewUtil.textZoom;
        SharedPreferences preferences = AppConfig.prefs;
        blank();
        SystemClock.uptimeMillis();
        if (preferences == null) {
            // The shared preferences object is created lazily and cached in AppConfig, so later
            // readers reuse it.
            AppConfig.prefs = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        preferences = AppConfig.prefs;
        blank();
        Locale.getDefault();
        ViewUtil.textZoom = preferences.getInt("", savedZoom);
        // A stored zoom below 50 is reset to 100 and written back
        if (ViewUtil.textZoom < 50) {
            // For example, a stored 30 becomes 100. commit() writes it synchronously, so the next
            // launch reads 100.
            ViewUtil.textZoom = 100;
            Context resetContext = SdkApplication.instance;
            if (resetContext == null) {
                throw new IllegalStateException();
            }
            int resetZoom = ViewUtil.textZoom;
            if (AppConfig.prefs == null) {
                AppConfig.prefs = resetContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }

            AppConfig.prefs.edit().putInt("", resetZoom).commit();
        }

        this.settings.setTextZoom(ViewUtil.textZoom);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        String userAgent = AppConfig.userAgent;
        blank();
        SystemClock.elapsedRealtime();
        // An empty configured user agent keeps the engine's default.
        if (!"".equals(userAgent)) {
            webSettings.setUserAgentString(AppConfig.userAgent);
        }

        int cacheMode;
        // With cache disabled, every load goes to the network (LOAD_NO_CACHE); otherwise normal
        // HTTP caching rules apply.
        if (AppConfig.cacheEnabled) {
            webView.getContext();
            cacheMode = WebSettings.LOAD_DEFAULT;
        } else {
            cacheMode = WebSettings.LOAD_NO_CACHE;
        }

        webSettings.setCacheMode(cacheMode);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        Context applicationContext = webView.getContext().getApplicationContext();
        blank();
        applicationContext.getDir(StringDecoder.decodeUrlText(decodeBase64Text("")), Context.MODE_MULTI_PROCESS).getPath();
        Context webContext = webView.getContext();
        blank();
        ignore("", "");
        // getDir returns an app-private directory, creating it if absent, and that directory is
        // used for the database path.
        webSettings.setDatabasePath(webContext.getDir(StringDecoder.decodeUrlText(decodeBase64Text("")), Context.MODE_MULTI_PROCESS).getPath());
        // HTTPS pages may not load HTTP subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setEnabled(true);
        // Focus is requested several ways so the page can receive touch and key input right after
        // setup.
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        progressBar.setProgress(0);
        // A range of 0 to 100 matches the engine's progress percentages, so values can be passed
        // straight through.
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(chromeHandler);
        blank();
    }

    public static String blank() {
        return "";
    }

    public static void ignore(String first, String second) {
    }

    /**
     * Base64-decodes and keeps the second segment after splitting, then restores escaped single
     * quotes. If decoding or indexing fails, the input is returned as is.
     */
    public static String decodeBase64Text(String encoded) {
        String payload;
        try {
            System.nanoTime();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            String decoded = new String(bytes);
            blank();
            ignore("", "");
            String[] parts = decoded.split("");
            SystemClock.uptimeMillis();
            payload = parts[1];
        } catch (Exception e) {
            blank();
            return encoded;
        }

        TimeUnit.values();
        blank();
        Parcel.obtain();
        blank();
        SystemClock.uptimeMillis();
        String unescaped = payload.replace("\\'", "'");
        Executors.defaultThreadFactory();
        blank();
        ignore("", "");
        blank();
        String withNewlines = unescaped.replace("", "\n");
        SystemClock.elapsedRealtime();
        blank();
        ignore("", "");
        blank();
        ignore("", "");
        String result = withNewlines.replace("", "");
        Collections.emptySet();
        blank();
        return result;
    }

    /**
     * Starts a decelerating animation from "from" to "to" over "duration" milliseconds.
     */
    public final void animateProgress(int from, int to, int duration) {
        ValueAnimator animator = this.progressAnimator;
        // Listeners are removed before cancelling so the old animator cannot push values after the
        // new one starts.
        if (animator != null && animator.isRunning()) {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }

        this.progressAnimator = ValueAnimator.ofInt(from, to);
        this.progressAnimator.addUpdateListener(new AnimUpdateListener(0, this));
        this.progressAnimator.addListener(new AnimListener(0, this));
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();
        blank();
    }

}
