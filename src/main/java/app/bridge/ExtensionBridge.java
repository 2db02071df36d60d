/*
 * Exposes four methods to page JavaScript that each drive the X5 WebView extension of the host
 * activity. Each method first checks that the extension is present. It then shows a long toast and
 * fills a Bundle with two boolean entries and one integer entry. Finally it hands that Bundle to
 * invokeMiscMethod under a method name. Every toast text, Bundle key and method name is produced
 * by passing an argument through decodeText and then through StringDecoder.decodeUrlText. The four
 * methods differ only in the two boolean values and the integer they store.
 */
package app.bridge;

import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser2.StringDecoder;
import app.browser2.WebViewActivity;

public final class ExtensionBridge {
    /**
     * Host activity whose webView is queried afresh on every JavaScript call.
     */
    public final WebViewActivity host;

    public ExtensionBridge(WebViewActivity activity) {
        this.host = activity;
        keepReflectionWarm();
    }

    /**
     * Called from page script; it stores false, then true, then the integer 2.
     */
    @JavascriptInterface
    public void onLiteWndButtonClicked() {
        Bundle data;
        WebViewActivity activity = this.host;
        // A null extension skips the toast, the Bundle and the call altogether.
        if (activity.webView.getX5WebViewExtension() != null) {
            keepReflectionWarm();
            VelocityTracker.obtain();
            Toast.makeText(activity, StringDecoder.decodeUrlText(decodeText("")), Toast.LENGTH_LONG).show();
            data = new Bundle();
            keepReflectionWarm();
            // If two decoded keys come out equal, the later put replaces the earlier value in the
            // Bundle.
            data.putBoolean(StringDecoder.decodeUrlText(decodeText("")), false);
            keepReflectionWarm();
            ignore("", "");
            data.putBoolean(StringDecoder.decodeUrlText(decodeText("")), true);
            keepReflectionWarm();
            ignore("", "");
            data.putInt(StringDecoder.decodeUrlText(decodeText("")), 2);
            IX5WebViewExtension x5WebViewExtension = activity.webView.getX5WebViewExtension();
            keepReflectionWarm();
            Collections.emptySet();
            // The Bundle is passed on only after all three entries have been stored.
            x5WebViewExtension.invokeMiscMethod(StringDecoder.decodeUrlText(decodeText("")), data);
        }
        keepReflectionWarm();
    }

    @JavascriptInterface
    public void onX5ButtonClicked() {
        Bundle data;
        WebViewActivity activity = this.host;
        if (activity.webView.getX5WebViewExtension() != null) {
            keepReflectionWarm();
            ignore("", "");
            Toast.makeText(activity, StringDecoder.decodeUrlText(decodeText("")), Toast.LENGTH_LONG).show();
            data = new Bundle();
            keepReflectionWarm();
            ignore("", "");
            data.putBoolean(StringDecoder.decodeUrlText(decodeText("")), false);
            keepReflectionWarm();
            ignore("", "");
            data.putBoolean(StringDecoder.decodeUrlText(decodeText("")), false);
            keepReflectionWarm();
            ignore("", "");
            // The integer 2 is shared with the lite-window and custom actions.
            data.putInt(StringDecoder.decodeUrlText(decodeText("")), 2);
            IX5WebViewExtension x5WebViewExtension = activity.webView.getX5WebViewExtension();
            keepReflectionWarm();
            Executors.defaultThreadFactory();
            x5WebViewExtension.invokeMiscMethod(StringDecoder.decodeUrlText(decodeText("")), data);
        }
        keepReflectionWarm();
    }

    @JavascriptInterface
    public void onPageVideoClicked() {
        Bundle data;
        WebViewActivity activity = this.host;
        if (activity.webView.getX5WebViewExtension() != null) {
            keepReflectionWarm();
            ignore("", "");
            Toast.makeText(activity, StringDecoder.decodeUrlText(decodeText("")), Toast.LENGTH_LONG).show();
            data = new Bundle();
            keepReflectionWarm();
            ignore("", "");
            data.putBoolean(StringDecoder.decodeUrlText(decodeText("")), false);
            keepReflectionWarm();
            ignore("", "");
            data.putBoolean(StringDecoder.decodeUrlText(decodeText("")), false);
            keepReflectionWarm();
            TimeUnit.values();
            // This 1 is what sets this action apart from onX5ButtonClicked, which has the same
            // flags.
            data.putInt(StringDecoder.decodeUrlText(decodeText("")), 1);
            IX5WebViewExtension x5WebViewExtension = activity.webView.getX5WebViewExtension();
            keepReflectionWarm();
            ignore("", "");
            x5WebViewExtension.invokeMiscMethod(StringDecoder.decodeUrlText(decodeText("")), data);
        }
        keepReflectionWarm();
    }

    @JavascriptInterface
    public void onCustomButtonClicked() {
        Bundle data;
        WebViewActivity activity = this.host;
        if (activity.webView.getX5WebViewExtension() != null) {
            keepReflectionWarm();
            Thread.currentThread();
            Toast.makeText(activity, StringDecoder.decodeUrlText(decodeText("")), Toast.LENGTH_LONG).show();
            data = new Bundle();
            keepReflectionWarm();
            SystemClock.uptimeMillis();
            data.putBoolean(StringDecoder.decodeUrlText(decodeText("")), true);
            keepReflectionWarm();
            Looper.getMainLooper();
            data.putBoolean(StringDecoder.decodeUrlText(decodeText("")), false);
            keepReflectionWarm();
            data.putInt(StringDecoder.decodeUrlText(decodeText("")), 2);
            IX5WebViewExtension x5WebViewExtension = activity.webView.getX5WebViewExtension();
            keepReflectionWarm();
            x5WebViewExtension.invokeMiscMethod(StringDecoder.decodeUrlText(decodeText("")), data);
        }
        keepReflectionWarm();
    }

    // Decodes Base64 text, keeps the part after the separator and unescapes it.
    public static String decodeText(String encoded) {
        String payload;
        // Any exception while decoding or while reading parts[1] is caught, and the original text
        // is returned unchanged.
        try {
            Thread.yield();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            VelocityTracker.obtain();
            String decoded = new String(bytes);
            keepReflectionWarm();
            SystemClock.uptimeMillis();
            String[] parts = decoded.split("");
            Locale.getDefault();
            payload = parts[1];
        } catch (Exception e) {
            keepReflectionWarm();
            return encoded;
        }
        TimeUnit.values();
        keepReflectionWarm();
        Thread.currentThread();
        keepReflectionWarm();
        ignore("'", "'");
        // Escaped single quotes are restored before the two later replacements run on the result.
        String unquoted = payload.replace("\\'", "'");
        Parcel.obtain();
        keepReflectionWarm();
        ignore("", "");
        keepReflectionWarm();
        ignore("\n", "\n");
        String withNewlines = unquoted.replace("", "\n");
        keepReflectionWarm();
        ignore("", "");
        keepReflectionWarm();
        ignore("", "");
        String result = withNewlines.replace("", "");
        keepReflectionWarm();
        return result;
    }

    // Does nothing.
    public static void ignore(String q, String adjust) {
    }

    // Returns an empty string.
    public static String keepReflectionWarm() {
        return "";
    }
}
