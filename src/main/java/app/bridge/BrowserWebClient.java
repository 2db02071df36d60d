/*
 * A WebViewClient whose behaviour depends on an integer mode fixed at construction. Mode 0 treats
 * the target as a BrowserActivity: it routes links by a scheme check and comma-separated AppConfig
 * patterns, shows an error frame on load errors, and runs configured scripts after each page
 * finishes. Any other mode treats the target as a WebViewConfigurator: it passes matching URL
 * prefixes to an Intent, or else restarts the panel's progress bar and lets the view load. In
 * those modes the host's address bar is updated on finish, and in mode 1 also on start.
 * decodeBase64Text builds the literal strings that the routing and scripts use.
 */
package app.bridge;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

import app.browser2.BrowserActivity;
import app.browser2.StringDecoder;
import app.config.AppConfig;
import app.browser.WebViewConfigurator;

/**
 * Mode and target must agree, because each callback casts target by mode and a mismatched pair
 * throws ClassCastException at the first callback that casts.
 */
public final class BrowserWebClient extends WebViewClient {
    /**
     * A BrowserActivity when mode is 0 and a WebViewConfigurator otherwise; several callbacks cast
     * it without checking.
     */
    public final Object target;
    public final int mode;

    public BrowserWebClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
        emptyString();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 0: {
                BrowserActivity host = (BrowserActivity) target;
                // When this check on the lowercased URL passes, the view loads the URL unless a
                // non-empty pattern list exists and none of its entries occur in the URL. When the
                // check fails, launchExternalIntent takes the URL and true stops the view from
                // loading it.
                if (BrowserActivity.isExternalScheme(host, url.toLowerCase())) {
                    String patternSetting = AppConfig.internalUrlPatterns;
                    emptyString();
                    discard("", "");

                    // An empty setting turns off filtering, so the URL loads in this view.
                    if (!patternSetting.equals("")) {
                        String patternList = AppConfig.internalUrlPatterns;
                        emptyString();
                        VelocityTracker.obtain();
                        String[] patterns = patternList.split(",");
                        boolean matched = false;
                        for (String pattern : patterns) {
                            if (url.toLowerCase().contains(pattern.toLowerCase())) {
                                matched = true;
                                break;
                            }
                        }

                        // No entry matched, so the URL goes to another app and true stops the view
                        // from loading it.
                        if (!matched) {
                            BrowserActivity.openWithMatchingApp(host.activity, url);
                            return true;
                        }
                    }
                    return false;
                }
                BrowserActivity.launchExternalIntent(host, url);
                return true;
            }

            default: {
                // Recognised schemes are handed to an intent; anything else loads in the view.
                loadInView:
                {
                    Uri uri;
                    boolean startsWith;
                    try {
                        emptyString();
                        SystemClock.uptimeMillis();
                        if (url.startsWith(StringDecoder.decodeUrlText(decodeBase64Text("")))) {
                            break loadInView;
                        }
                        emptyString();
                        VelocityTracker.obtain();
                        if (url.startsWith(StringDecoder.decodeUrlText(decodeBase64Text("")))) {
                            break loadInView;
                        }
                        emptyString();
                        discard("ftp", "ftp");
                        // A URL starting with "ftp" takes the same path as the two checks above
                        // and loads in the view.
                        if (url.startsWith("ftp")) {
                            break loadInView;
                        }
                        uri = Uri.parse(url);
                        // A URL with no scheme, such as a relative path, also loads in the view;
                        // any exception thrown in this block does the same.
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInView;
                        }
                        emptyString();
                        discard("", "");
                        // When this is true, the prefix chain below is skipped and the Intent is
                        // started directly.
                        startsWith = url.startsWith(StringDecoder.decodeUrlText(decodeBase64Text("")));
                    } catch (Exception e) {
                        break loadInView;
                    }
                    emptyString();
                    Resources.getSystem();
                    // Decoded once because it is checked in two places below.
                    String extraPrefix = StringDecoder.decodeUrlText(decodeBase64Text(""));
                    try {
                        if (!startsWith) {
                            emptyString();
                            Calendar.getInstance();
                            if (!url.startsWith(StringDecoder.decodeUrlText(decodeBase64Text("")))) {
                                emptyString();
                                if (!url.startsWith("")) {
                                    emptyString();
                                    discard("", "");
                                    if (!url.startsWith(StringDecoder.decodeUrlText(decodeBase64Text("")))) {
                                        emptyString();
                                        discard("", "");
                                        if (!url.startsWith(StringDecoder.decodeUrlText(decodeBase64Text("")))) {
                                            emptyString();
                                            discard("", "");
                                            if (!url.startsWith(StringDecoder.decodeUrlText(decodeBase64Text("")))) {
                                                emptyString();
                                                discard("", "");
                                                if (!url.startsWith(StringDecoder.decodeUrlText(decodeBase64Text("")))) {
                                                    emptyString();
                                                    discard("", "");
                                                    if (!url.startsWith(StringDecoder.decodeUrlText(decodeBase64Text("")))
                                                            && !url.startsWith(extraPrefix)) {
                                                        emptyString();
                                                        Resources.getSystem();
                                                        if (!url.startsWith(StringDecoder.decodeUrlText(decodeBase64Text("")))) {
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
                        Collections.emptySet();
                        String action = StringDecoder.decodeUrlText(decodeBase64Text(""));
                        // The Intent pairs a decoded action with the parsed uri and starts from
                        // the configurator's context. Returning true keeps the view from loading
                        // the URL. If startActivity throws, for example because no app handles the
                        // Intent, control falls through to the in-view load below.
                        Intent intent = new Intent(action, uri);
                        ((WebViewConfigurator) target).context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // fall back to loading the URL in the view
                    }
                }

                // In-view path: the bar is reset and shown, then animated from 0 to 95 with a
                // third argument of 400. onPageFinished hides it again in the same mode. Returning
                // false lets the WebView load the URL itself.
                WebViewConfigurator configurator = (WebViewConfigurator) target;
                configurator.progress = 0;
                ProgressBar progressBar = configurator.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                configurator.animateProgress(0, 95, 400);
                return false;
            }
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Mode 1 mirrors the starting URL into the host's address bar when the panel is attached
        // to an activity; every other mode keeps the default behaviour.
        switch (mode) {
            case 1: {
                WebViewConfigurator panel = (WebViewConfigurator) target;
                BrowserActivity host = panel.activity;
                if (host != null) {
                    host.showUrlInAddressBar(url);
                }
                emptyString();
                return;
            }

            default:
                super.onPageStarted(view, url, favicon);
                emptyString();
                return;
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0: {
                super.onPageFinished(view, url);

                BrowserActivity activity = (BrowserActivity) target;

                // Queues message 0 for 5000 ms later, once for each finished page, so quick
                // navigation can leave several messages pending.
                activity.delayedHandler.sendEmptyMessageDelayed(0, 5000L);

                // Build.VERSION.SDK holds the API level as text, so it is parsed before being
                // compared with JELLY_BEAN.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.updateNavButtons();
                }

                String script = AppConfig.pageScript;
                emptyString();
                Collections.emptySet();
                String optionalScript = "";

                // The page script runs only when it is non-empty; the null callback discards its
                // result.
                if (!"".equals(script)) {
                    activity.systemWebView.evaluateJavascript(AppConfig.pageScript, null);
                }

                // The init script runs on every finished page unless AppConfig turns it off.
                if (!AppConfig.initScriptDisabled) {
                    WebView scriptView = activity.systemWebView;
                    emptyString();
                    scriptView.evaluateJavascript(StringDecoder.decodeUrlText(decodeBase64Text("")), null);
                }

                WebView systemWebView = activity.systemWebView;
                emptyString();
                ViewConfiguration.getLongPressTimeout();
                // The third script is built from a start, an optional middle and an end, and runs
                // as one string. With optionalScriptEnabled false the middle stays "", so only the
                // start and the end run.
                String scriptStart = StringDecoder.decodeUrlText(decodeBase64Text(""));
                StringBuilder sb = new StringBuilder(scriptStart);

                if (AppConfig.optionalScriptEnabled) {
                    emptyString();
                    discard("", "");
                    optionalScript = StringDecoder.decodeUrlText(decodeBase64Text(""));
                }

                sb.append(optionalScript);
                emptyString();
                Executors.defaultThreadFactory();

                systemWebView.evaluateJavascript(sb.append(StringDecoder.decodeUrlText(decodeBase64Text("")))
                        .toString(), null);

                emptyString();
                return;
            }

            default: {
                WebViewConfigurator panel = (WebViewConfigurator) target;
                // This hides the bar that shouldOverrideUrlLoading showed and reveals the view.
                // The host's address bar then gets the page title rather than the URL.
                panel.progressBar.setVisibility(View.GONE);
                panel.webView.setVisibility(View.VISIBLE);
                BrowserActivity host = panel.activity;
                if (host != null) {
                    host.showUrlInAddressBar(view.getTitle());
                }
                super.onPageFinished(view, url);
                emptyString();
                return;
            }
        }
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        switch (mode) {
            case 0:
                super.onLoadResource(view, url);
                emptyString();
                return;

            default:
                super.onLoadResource(view, url);
                emptyString();
                return;
        }
    }

    @Override
    public final void onReceivedError(WebView view, int code, String desc, String failingUrl) {
        switch (mode) {
            case 0:
                // In mode 0 the host's error frame becomes visible after the default handling;
                // this class does not hide it again.
                super.onReceivedError(view, code, desc, failingUrl);
                ((BrowserActivity) target).errorFrame.setVisibility(View.VISIBLE);
                emptyString();
                return;

            default:
                super.onReceivedError(view, code, desc, failingUrl);
                emptyString();
                return;
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (mode) {
            // Mode 1 cancels any page whose certificate fails, so it stops loading; other modes
            // use the default WebViewClient handling.
            case 1:
                handler.cancel();
                emptyString();
                return;

            default:
                super.onReceivedSslError(view, handler, error);
                emptyString();
                return;
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (mode) {
            // Mode 1 returns null, so the WebView fetches every resource itself.
            case 1:
                emptyString();
                return null;

            default:
                WebResourceResponse webResourceResponse = super.shouldInterceptRequest(view, url);
                emptyString();
                return webResourceResponse;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            // In mode 1, newer WebView versions that pass a request object get the same routing as
            // the String overload.
            case 1:
                return shouldOverrideUrlLoading(view, request.getUrl().toString());

            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    // Decodes Base64 text, takes the part after the separator and unfolds escapes; returns the input on failure.
    public static String decodeBase64Text(String encodedText) {
        String part;
        try {
            Executors.defaultThreadFactory();
            // Malformed Base64 throws IllegalArgumentException, which the catch turns into
            // returning the input unchanged.
            byte[] data = Base64.decode(encodedText, Base64.DEFAULT);
            Executors.defaultThreadFactory();
            String decoded = new String(data);
            emptyString();
            ViewConfiguration.getPressedStateDuration();
            String[] parts = decoded.split("");
            Collections.emptyList();
            // Only the second segment is kept; any later segments are dropped. If the separator is
            // missing, indexing throws and the input is returned.
            part = parts[1];
        } catch (Exception e) {
            emptyString();
            return encodedText;
        }
        emptyString();
        System.nanoTime();
        emptyString();
        discard("'", "'");
        // Escaped single quotes, written as backslash-quote, become plain quotes.
        String unquoted = part.replace("\\'", "'");
        Parcel.obtain();
        emptyString();
        emptyString();
        VelocityTracker.obtain();
        String withNewlines = unquoted.replace("", "\n");
        SystemClock.elapsedRealtime();
        emptyString();
        System.nanoTime();
        emptyString();
        Runtime.getRuntime();
        String result = withNewlines.replace("", "");
        emptyString();
        return result;
    }

    // Does nothing.
    public static void discard(String first, String second) {}

    public static String emptyString() {
        return "";
    }
}
