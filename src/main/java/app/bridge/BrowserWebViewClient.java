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
    public final int mode;
    public final Object target;

    public BrowserWebViewClient(int i, Object obj) {
        this.mode = i;
        this.target = obj;
        emptyString();
    }

    public static void noOp(String a, String b) { }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, final String str) {
        int i = this.mode;
        final Object obj = this.target;
        switch (i) {
            case 0: {
                BrowserActivity browserActivity = (BrowserActivity) obj;
                if (!BrowserActivity.isExternalScheme(browserActivity, str.toLowerCase())) {
                    BrowserActivity.launchExternalIntent(browserActivity, str);
                    return true;
                }
                String patterns = AppConfig.internalUrlPatterns;
                emptyString();
                noOp("", "");
                if (!patterns.equals("")) {
                    String patternList = AppConfig.internalUrlPatterns;
                    emptyString();
                    TimeUnit.values();
                    String[] split = patternList.split(",");
                    int length = split.length;
                    boolean matched = false;
                    for (int i2 = 0; i2 < length; i2++) {
                        if (str.toLowerCase().contains(split[i2].toLowerCase())) {
                            matched = true;
                            break;
                        }
                    }
                    if (!matched) {
                        BrowserActivity.openWithMatchingApp(browserActivity.activity, str);
                        return true;
                    }
                }
                return false;
            }
            default: {
                // Any break out of this block loads the URL in the WebView itself
                loadInWebView: {
                    Uri parse;
                    boolean startsWith;
                    try {
                        emptyString();
                        noOp("", "");
                        if (str.startsWith(StringDecoder.decode(decodeScript("")))) {
                            break loadInWebView;
                        }
                        emptyString();
                        noOp("", "");
                        if (str.startsWith(StringDecoder.decode(decodeScript("")))) {
                            break loadInWebView;
                        }
                        emptyString();
                        Thread.yield();
                        if (str.startsWith("ftp")) {
                            break loadInWebView;
                        }
                        parse = Uri.parse(str);
                        if (TextUtils.isEmpty(parse.getScheme())) {
                            break loadInWebView;
                        }
                        emptyString();
                        TimeUnit.values();
                        startsWith = str.startsWith(StringDecoder.decode(decodeScript("")));
                    } catch (Exception e) {
                        break loadInWebView;
                    }
                    emptyString();
                    noOp("", "");
                    String extraPrefix = StringDecoder.decode(decodeScript(""));
                    try {
                        if (!startsWith) {
                            emptyString();
                            noOp("", "");
                            if (!str.startsWith(StringDecoder.decode(decodeScript("")))) {
                                emptyString();
                                Executors.defaultThreadFactory();
                                if (!str.startsWith("")) {
                                    emptyString();
                                    noOp("", "");
                                    if (!str.startsWith(StringDecoder.decode(decodeScript("")))) {
                                        emptyString();
                                        Runtime.getRuntime();
                                        if (!str.startsWith(StringDecoder.decode(decodeScript("")))) {
                                            emptyString();
                                            Locale.getDefault();
                                            if (!str.startsWith(StringDecoder.decode(decodeScript("")))) {
                                                emptyString();
                                                noOp("", "");
                                                if (!str.startsWith(StringDecoder.decode(decodeScript("")))) {
                                                    emptyString();
                                                    Resources.getSystem();
                                                    if (!str.startsWith(StringDecoder.decode(decodeScript("")))
                                                            && !str.startsWith(extraPrefix)) {
                                                        emptyString();
                                                        if (!str.startsWith(StringDecoder.decode(decodeScript("")))) {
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
                        str.startsWith(extraPrefix);
                        emptyString();
                        noOp("", "");
                        String action = StringDecoder.decode(decodeScript(""));
                        Intent intent = new Intent(action, parse);
                        ((WebViewController) obj).context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // fall back to loading in the WebView
                    }
                }
                WebViewController webViewController = (WebViewController) obj;
                webViewController.progress = 0;
                ProgressBar progressBar = webViewController.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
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
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
        switch (this.mode) {
            case 1:
                emptyString();
                return null;
            default:
                WebResourceResponse shouldInterceptRequest = super.shouldInterceptRequest(webView, str);
                emptyString();
                return shouldInterceptRequest;
        }
    }

    @Override
    public final void onLoadResource(WebView webView, String str) {
        switch (this.mode) {
            case 1:
                super.onLoadResource(webView, str);
                emptyString();
                return;
            default:
                super.onLoadResource(webView, str);
                emptyString();
                return;
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        switch (this.mode) {
            case 1:
                BrowserActivity browserActivity = ((WebViewController) this.target).activity;
                if (browserActivity != null) {
                    browserActivity.showUrlInAddressBar(str);
                }
                emptyString();
                return;
            default:
                super.onPageStarted(webView, str, bitmap);
                emptyString();
                return;
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        int i2 = this.mode;
        final Object obj = this.target;
        switch (i2) {
            case 0: {
                super.onPageFinished(webView, str);
                final String str2 = AppConfig.titleOverride;
                emptyString();
                Thread.currentThread();
                String str3 = "";
                if ("".equals(str2)) {
                    Bitmap drawingCache = webView.getDrawingCache();
                    if (drawingCache != null) {
                        int pixel = drawingCache.getPixel(100, 3);
                        ViewUtil.applyColor((BrowserActivity) obj, pixel);
                    }
                }
                BrowserActivity browserActivity = (BrowserActivity) obj;
                browserActivity.delayedHandler.sendEmptyMessageDelayed(0, 5000L);
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    browserActivity.updateNavButtons();
                }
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
                StringBuilder sb = new StringBuilder(StringDecoder.decode(decodeScript("")));
                if (AppConfig.optionalScriptEnabled) {
                    emptyString();
                    noOp("", "");
                    str3 = StringDecoder.decode(decodeScript(""));
                }
                StringBuilder append2 = sb.append(str3);
                emptyString();
                noOp("", "");
                x5WebView.evaluateJavascript(append2.append(StringDecoder.decode(decodeScript(""))).toString(), null);
                emptyString();
                return;
            }
            default: {
                WebViewController webViewController = (WebViewController) obj;
                webViewController.progressBar.setVisibility(View.GONE);
                webViewController.webView.setVisibility(View.VISIBLE);
                BrowserActivity bridge = webViewController.activity;
                if (bridge != null) {
                    bridge.showUrlInAddressBar(webView.getTitle());
                }
                super.onPageFinished(webView, str);
                emptyString();
                return;
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.mode) {
            case 1:
                return shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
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
