/*
 * Routes navigation, page-load and error callbacks of an X5 WebView to one of two owners, picked
 * by the mode field: mode 0 treats target as a BrowserActivity and mode 1 as a WebViewController.
 * Each callback switches on mode and casts target. Some callbacks test for case 0 and others for
 * case 1, so modes and target types only line up for 0 and 1. In mode 0, navigation is filtered by
 * a comma-separated pattern list from AppConfig, and a finished page triggers toolbar colouring, a
 * delayed handler message and script evaluation. In mode 1, navigation is checked against a chain
 * of prefixes that may hand it to an Intent, and the controller's progress bar is shown while
 * loading and hidden when the page finishes.
 */
package app.bridge;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser.WebViewController;
import app.browser2.BrowserActivity;
import app.browser2.StringDecoder;

import app.config.AppConfig;
import app.util.ViewUtil;

public final class BrowserWebViewClient extends WebViewClient {
    /**
     * Selects the branch taken in every callback; it must match the runtime type of target or the
     * casts throw ClassCastException.
     */
    public final int mode;
    /**
     * Either a BrowserActivity (mode 0) or a WebViewController (mode 1); never null-checked before
     * casting.
     */
    public final Object target;

    public BrowserWebViewClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
        emptyString();
    }

    public static void noOp(String a, String b) { }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, final String url) {
        switch (mode) {
            // Returning true cancels the load in the WebView, and returning false lets the WebView
            // load the URL itself.
            case 0: {
                BrowserActivity browserActivity = (BrowserActivity) target;
                // The check receives a lowercased copy of the URL, but launchExternalIntent gets
                // the original, so case is kept for the handed-off URL.
                if (!BrowserActivity.isExternalScheme(browserActivity, url.toLowerCase())) {
                    BrowserActivity.launchExternalIntent(browserActivity, url);
                    return true;
                }
                String patterns = AppConfig.internalUrlPatterns;
                emptyString();
                noOp("", "");
                // With an empty pattern list, every URL that passed the scheme check loads in the
                // WebView.
                if (!patterns.equals("")) {
                    String patternList = AppConfig.internalUrlPatterns;
                    emptyString();
                    TimeUnit.values();
                    String[] patternArray = patternList.split(",");
                    int length = patternArray.length;
                    boolean matched = false;
                    for (int index = 0; index < length; index++) {
                        if (url.toLowerCase().contains(patternArray[index].toLowerCase())) {
                            matched = true;
                            break;
                        }
                    }
                    if (!matched) {
                        // No pattern matched, so the URL goes to openWithMatchingApp with the
                        // activity's activity field, and the WebView is told not to load it.
                        BrowserActivity.openWithMatchingApp(browserActivity.activity, url);
                        return true;
                    }
                }
                return false;
            }
            default: {
                // Any break out of this block loads the URL in the WebView itself
                loadInWebView: {
                    Uri uri;
                    boolean startsWith;
                    try {
                        emptyString();
                        noOp("", "");
                        // Each break out of the labelled block skips the Intent logic below and
                        // falls through to the progress-bar setup, so these URLs load in the
                        // WebView.
                        if (url.startsWith(StringDecoder.decode(decodeScript("")))) {
                            break loadInWebView;
                        }
                        emptyString();
                        noOp("", "");
                        if (url.startsWith(StringDecoder.decode(decodeScript("")))) {
                            break loadInWebView;
                        }
                        emptyString();
                        Thread.yield();
                        if (url.startsWith("ftp")) {
                            break loadInWebView;
                        }
                        uri = Uri.parse(url);
                        // A URL without a scheme, such as "example.com/page", loads in the WebView
                        // instead of being parsed into an Intent.
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInWebView;
                        }
                        emptyString();
                        TimeUnit.values();
                        startsWith = url.startsWith(StringDecoder.decode(decodeScript("")));
                    } catch (Exception e) {
                        // Any exception while parsing or testing prefixes also falls back to
                        // loading in the WebView.
                        break loadInWebView;
                    }
                    emptyString();
                    noOp("", "");
                    // Computed once because it is tested both inside the prefix chain and after
                    // it.
                    String extraPrefix = StringDecoder.decode(decodeScript(""));
                    try {
                        if (!startsWith) {
                            emptyString();
                            noOp("", "");
                            if (!url.startsWith(StringDecoder.decode(decodeScript("")))) {
                                emptyString();
                                Executors.defaultThreadFactory();
                                if (!url.startsWith("")) {
                                    emptyString();
                                    noOp("", "");
                                    if (!url.startsWith(StringDecoder.decode(decodeScript("")))) {
                                        emptyString();
                                        Runtime.getRuntime();
                                        if (!url.startsWith(StringDecoder.decode(decodeScript("")))) {
                                            emptyString();
                                            Locale.getDefault();
                                            if (!url.startsWith(StringDecoder.decode(decodeScript("")))) {
                                                emptyString();
                                                noOp("", "");
                                                if (!url.startsWith(StringDecoder.decode(decodeScript("")))) {
                                                    emptyString();
                                                    Resources.getSystem();
                                                    if (!url.startsWith(StringDecoder.decode(decodeScript("")))
                                                            && !url.startsWith(extraPrefix)) {
                                                        emptyString();
                                                        if (!url.startsWith(StringDecoder.decode(decodeScript("")))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        url.startsWith(extraPrefix);
                        emptyString();
                        noOp("", "");
                        // The Intent is built from a decoded action string and the Uri parsed
                        // above. Returning true keeps the WebView from loading the URL once
                        // another activity has been started for it.
                        String action = StringDecoder.decode(decodeScript(""));
                        Intent intent = new Intent(action, uri);
                        ((WebViewController) target).context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // fall back to loading in the WebView
                    }
                }
                // Reached by every break above and by a failed startActivity, such as when no
                // activity handles the Intent. The bar stays visible until onPageFinished in the
                // same mode hides it.
                WebViewController webViewController = (WebViewController) target;
                webViewController.progress = 0;
                ProgressBar progressBar = webViewController.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                // Passes 0, 95 and 400 to the controller's progress animation; the bar is reset to
                // 0 first so the animation starts from an empty bar.
                webViewController.animateProgress(0, 95, 400);
                return false;
            }
        }
    }

    public static String emptyString() { return ""; }

    // Base64-decodes the payload, takes its second part and unescapes it
    public static String decodeScript(String obfuscated) {
        String actualScript;
        try {
            Calendar.getInstance();
            byte[] decoded = Base64.decode(obfuscated, Base64.DEFAULT);
            Executors.defaultThreadFactory();
            // Uses the platform default charset, which is UTF-8 on Android.
            String decodedString = new String(decoded);
            emptyString();
            String[] split = decodedString.split("");
            TimeUnit.values();
            actualScript = split[1];
        } catch (Exception unused) {
            emptyString();
            return obfuscated;
        }
        Collections.emptySet();
        emptyString();
        noOp("\\'", "\\'");
        emptyString();
        Thread.currentThread();
        // Turns escaped single quotes (backslash then quote) back into plain quotes before the
        // result is evaluated as script.
        String unquoted = actualScript.replace("\\'", "'");
        emptyString();
        emptyString();
        String withNewlines = unquoted.replace("", "\n");
        SystemClock.uptimeMillis();
        emptyString();
        noOp("", "");
        emptyString();
        noOp("", "");
        String result = withNewlines.replace("", "");
        Calendar.getInstance();
        emptyString();
        return result;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        switch (this.mode) {
            // Returning null tells the WebView to fetch the resource itself, with no substituted
            // response.
            case 1:
                emptyString();
                return null;
            default:
                WebResourceResponse response = super.shouldInterceptRequest(webView, url);
                emptyString();
                return response;
        }
    }

    @Override
    public final void onLoadResource(WebView webView, String url) {
        switch (this.mode) {
            case 1:
                super.onLoadResource(webView, url);
                emptyString();
                return;
            default:
                super.onLoadResource(webView, url);
                emptyString();
                return;
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        switch (this.mode) {
            case 1:
                // Mode 1 skips super and writes the starting URL into the owning activity's
                // address bar, but only when the controller has an activity.
                BrowserActivity browserActivity = ((WebViewController) this.target).activity;
                if (browserActivity != null) {
                    browserActivity.showUrlInAddressBar(url);
                }
                emptyString();
                return;
            default:
                super.onPageStarted(webView, url, bitmap);
                emptyString();
                return;
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        switch (mode) {
            case 0: {
                super.onPageFinished(webView, url);
                final String titleOverride = AppConfig.titleOverride;
                emptyString();
                Thread.currentThread();
                String optionalScript = "";
                // The toolbar colour is sampled from the page only when no title override is
                // configured. The pixel at x=100, y=3 is read from the drawing cache, which is
                // null unless caching is enabled. getPixel throws if the bitmap is narrower than
                // 101 or shorter than 4 pixels.
                if ("".equals(titleOverride)) {
                    Bitmap drawingCache = webView.getDrawingCache();
                    if (drawingCache != null) {
                        int pixel = drawingCache.getPixel(100, 3);
                        ViewUtil.applyColor((BrowserActivity) target, pixel);
                    }
                }
                BrowserActivity browserActivity = (BrowserActivity) target;
                // Queues message 0 on the activity's handler 5000 ms later, once for every
                // finished page, so rapid navigations queue several messages.
                browserActivity.delayedHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK is the API level as a string, so it is parsed before being
                // compared with JELLY_BEAN (16).
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    browserActivity.updateNavButtons();
                }
                // The configured page script runs only when it is non-empty, and its result is
                // discarded because the callback is null.
                if (!"".equals(AppConfig.pageScript)) {
                    browserActivity.x5WebView.evaluateJavascript(AppConfig.pageScript, null);
                }
                if (!AppConfig.initScriptDisabled) {
                    WebView scriptView = browserActivity.x5WebView;
                    emptyString();
                    noOp("", "");
                    scriptView.evaluateJavascript(StringDecoder.decode(decodeScript("")), null);
                }
                WebView x5WebView = browserActivity.x5WebView;
                emptyString();
                Calendar.getInstance();
                // The final script is a decoded prefix, then the optional part when enabled
                // (otherwise the empty initial value), then a decoded suffix. All three are
                // evaluated in one call.
                StringBuilder sb = new StringBuilder(StringDecoder.decode(decodeScript("")));
                if (AppConfig.optionalScriptEnabled) {
                    emptyString();
                    noOp("", "");
                    optionalScript = StringDecoder.decode(decodeScript(""));
                }
                sb.append(optionalScript);
                emptyString();
                noOp("", "");
                x5WebView.evaluateJavascript(sb.append(StringDecoder.decode(decodeScript(""))).toString(), null);
                emptyString();
                return;
            }
            default: {
                // Mode 1 hides the progress bar and reveals the WebView. It then passes the page
                // title, not the URL, to showUrlInAddressBar.
                WebViewController webViewController = (WebViewController) target;
                webViewController.progressBar.setVisibility(View.GONE);
                webViewController.webView.setVisibility(View.VISIBLE);
                BrowserActivity bridge = webViewController.activity;
                if (bridge != null) {
                    bridge.showUrlInAddressBar(webView.getTitle());
                }
                super.onPageFinished(webView, url);
                emptyString();
                return;
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        // In mode 1 the request-based overload delegates to the string overload, so both entry
        // points share the prefix and Intent logic. Mode 0 leaves this overload to super.
        switch (this.mode) {
            case 1:
                return shouldOverrideUrlLoading(webView, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(webView, request);
        }
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        switch (this.mode) {
            case 1:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                emptyString();
                return;
            default:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                ((BrowserActivity) this.target).errorFrame.setVisibility(View.VISIBLE);
                emptyString();
                return;
        }
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        switch (this.mode) {
            case 1:
                // Mode 1 cancels every load that reports an SSL error, whatever the error; other
                // modes defer to super.
                handler.cancel();
                emptyString();
                return;
            default:
                super.onReceivedSslError(webView, handler, error);
                emptyString();
                return;
        }
    }
}
