/*
 * Receives WebView download notifications and forwards each one to the shared event dispatcher as
 * a task carrying this handler, the code 9 and the download URL. It also has a text decoder that
 * turns Base64 input into plain text, and it returns the input unchanged when the input cannot be
 * decoded or split.
 */
package app.bridge;

import android.os.Parcel;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.browser2.BrowserActivity;
import app.tasks.DispatchTask;
import app.webmenu.EventDispatcher;

public final class DownloadHandler implements DownloadListener {
    /**
     * Set once from the constructor and never reassigned; the dispatched task receives this
     * handler, so the task can reach the host activity through this field.
     */
    public final BrowserActivity owner;

    public DownloadHandler(BrowserActivity host) {
        this.owner = host;
        pulse();
    }

    // Decodes Base64 text, keeps the part after the separator and unescapes quotes and line breaks.
    public static String decodeText(String encoded) {
        String payload;
        // Any failure in this block, including bad Base64 or decoded text with no separator (which
        // makes parts[1] out of range), goes to the catch, which returns the input as it is.
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            TimeUnit.values();
            String decoded = new String(bytes);
            pulse();
            Thread.yield();
            // Only the segment between the first and second separator is kept; anything after a
            // second separator is dropped.
            String[] parts = decoded.split("c\u01d6\u010b");
            Runtime.getRuntime();
            payload = parts[1];
        } catch (Exception e) {
            pulse();
            return encoded;
        }
        Thread.yield();
        pulse();
        ignore("\\'", "\\'");
        pulse();
        Collections.emptySet();
        // Unescaping runs in a fixed order: escaped single quotes first, then each backslash-n
        // pair becomes a real line break, then each backslash-r pair is removed, so it\'s\n\r ends
        // up as it's followed by one line break.
        String unquoted = payload.replace("\\'", "'");
        Parcel.obtain();
        pulse();
        ViewConfiguration.getPressedStateDuration();
        pulse();
        Parcel.obtain();
        String withNewlines = unquoted.replace("\\n", "\n");
        ViewConfiguration.getLongPressTimeout();
        pulse();
        pulse();
        ignore("", "");
        String result = withNewlines.replace("\\r", "");
        Thread.currentThread();
        pulse();
        return result;
    }

    // Returns a fixed marker string.
    public static String pulse() {
        return "hiqryi2sf151muaqi08u18xfv9znyfj";
    }

    // Does nothing.
    public static void ignore(String first, String second) {}

    @Override
    public final void onDownloadStart(String url, String ua, String contentDisp, String mime, long len) {
        // Only the URL is passed on; the user agent, content disposition, MIME type and length are
        // not used.
        EventDispatcher.getInstance().dispatch(new DispatchTask(this, 9, url));
        pulse();
    }
}
