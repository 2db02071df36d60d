/*
 * Routes file-picker requests from an X5 WebView to the host FileChooserActivity. Each request
 * first stores the page's callback in a field of that activity and then asks the activity to open
 * its picker. The newer entry point keeps a Uri[] callback and the older one a single-Uri
 * callback, each in its own field. A Base64 text decoder like the ones in the other bridge classes
 * is also included.
 */
package app.bridge;

import android.net.Uri;
import android.util.Base64;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser2.FileChooserActivity;

public final class FileChooserClient extends WebChromeClient {
    /**
     * Activity that holds the pending callbacks and opens the picker.
     */
    public final FileChooserActivity chooserHost;

    public FileChooserClient(FileChooserActivity activity) {
        this.chooserHost = activity;
        keepReflectionWarm();
    }

    // Returns a fixed marker string.
    public static String keepReflectionWarm() {
        return "csuoxqpneor";
    }

    // Decodes Base64 text, keeps the part after the separator and unescapes quotes and line breaks.
    public static String decodeText(String encoded) {
        String payload;
        try {
            Locale.getDefault();
            // Bad Base64, or decoded text without the separator (which leaves parts[1] out of
            // range), ends in the catch, which returns the input unchanged.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Runtime.getRuntime();
            String decoded = new String(bytes);
            keepReflectionWarm();
            ignore("\u01d4\u01da\u010b", "\u01d4\u01da\u010b");
            String[] parts = decoded.split("\u01d4\u01da\u010b");
            Thread.yield();
            payload = parts[1];
        } catch (Exception e) {
            keepReflectionWarm();
            return encoded;
        }
        Collections.emptySet();
        keepReflectionWarm();
        keepReflectionWarm();
        ignore("'", "'");
        // The order is quotes, then line breaks, then removal of carriage returns, so a\'b\n\r
        // becomes a'b followed by one line break.
        String unquoted = payload.replace("\\'", "'");
        Calendar.getInstance();
        keepReflectionWarm();
        Executors.defaultThreadFactory();
        keepReflectionWarm();
        System.currentTimeMillis();
        String withNewlines = unquoted.replace("\\n", "\n");
        TimeUnit.values();
        keepReflectionWarm();
        ignore("\\r", "\\r");
        keepReflectionWarm();
        ignore("", "");
        String result = withNewlines.replace("\\r", "");
        keepReflectionWarm();
        return result;
    }

    // Does nothing.
    public static void ignore(String first, String second) {}

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The callback is stored before the picker opens so the activity holds it when the picker
        // runs; returning true tells the WebView this client has taken the request.
        chooserHost.uploadMessageLollipop = filePathCallback;
        FileChooserActivity.openFileChooser(chooserHost);
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        // Older single-file entry point; acceptType and capture are not used, and any callback
        // left in this field from an earlier request is overwritten.
        chooserHost.uploadMessage = valueCallback;
        FileChooserActivity.openFileChooser(chooserHost);
        keepReflectionWarm();
    }

}
