/*
 * Exposes callbacks that page JavaScript can call on the web view. Each method runs on the
 * engine's bridge thread, and work that touches the UI is posted to the activity's UI thread.
 * getSource turns the global SdkApplication.enabled flag on or off from a value the page reports.
 */
package app.browser;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import java.util.Locale;

import app.browser2.BrowserActivity;
import app.browser2.SdkApplication;

public final class JsBridge2 {
    public final WebViewController controller;

    public JsBridge2(WebViewController controller) {
        this.controller = controller;
        key();
    }

    public static String key() {
        return "a655208acxnezwtyzc0zrv0eklj9guxh21ikoj";
    }

    public static void ignore(String first, String second) {
    }

    /**
     * Base64-decodes, splits on a fixed three-character separator and keeps the part after the
     * first separator. It then turns \' into ', literal \n into newlines and removes literal \r.
     * Any failure returns the input unchanged.
     */
    public static String decodeBase64Text(String encoded) {
        String payload;
        try {
            Thread.yield();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            SystemClock.elapsedRealtime();
            String decoded = new String(bytes);
            key();
            Resources.getSystem();
            payload = decoded.split("\u00fa\u01d4\u010f")[1];
        } catch (Exception e) {
            key();
            return encoded;
        }

        Locale.getDefault();
        key();
        ignore("\\'", "\\'");
        key();
        String unescaped = payload.replace("\\'", "'");
        System.nanoTime();
        key();
        SystemClock.uptimeMillis();
        key();
        ignore("\n", "\n");
        String withNewlines = unescaped.replace("\\n", "\n");
        key();
        ignore("\\r", "\\r");
        key();
        ignore("", "");
        String result = withNewlines.replace("\\r", "");
        System.nanoTime();
        key();
        return result;
    }

    @JavascriptInterface
    public void down(String url, String title) {
        Context context = this.controller.context;
        ((BrowserActivity) context).runOnUiThread(new LinkMenuItemListener(context, title, url, 1));
        key();
    }

    @JavascriptInterface
    public void getSource(String source) {
        key();
        ignore("x5hjxI/DuseUxI90cnVlw7rHlMSPx5zHlMSR", "x5hjxI/DuseUxI90cnVlw7rHlMSPx5zHlMSR");
        String expected = decodeBase64Text("x5hjxI/DuseUxI90cnVlw7rHlMSPx5zHlMSR");
        if (!expected.equals(source)) {
            key();
            if (decodeBase64Text("ZsecxJHDuseUxI9mYWxzZcO6x5TEj8O5x5jEkw==").equals(source)) {
                SdkApplication.enabled = expected.equals(source);
            }
        } else {
            SdkApplication.enabled = expected.equals(source);
        }

        key();
    }

    @JavascriptInterface
    public void openImage(String url) {
        key();
    }
}
