/*
 * A platform WebView subclass that adds nothing beyond its constructor, plus the same static
 * decodeText helper used by the other views: Base64-decode, keep the text after a separator,
 * unescape quotes and newlines, and strip escaped carriage returns.
 */
package app.base;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Base64;
import android.webkit.WebView;

import java.util.Calendar;
import java.util.Locale;

public class ConfigView extends WebView {
    public ConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        marker();
    }

    public static String marker() {
        return "ui3qb6llfkusnhfzff6a72ka7j730q3vysgf";
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes it
    public static String decodeText(String s) {
        try {
            String decoded = new String(Base64.decode(s, Base64.DEFAULT));
            marker();
            checkPair("b\u00fa\u0113", "b\u00fa\u0113");
            // A Base64 error or a missing separator (index 1 out of range) both land in the catch,
            // which hands back the undecoded argument.
            s = decoded.split("b\u00fa\u0113")[1];
        } catch (Exception e) {
            marker();
            return s;
        }
        Looper.getMainLooper();
        marker();
        Calendar.getInstance();
        marker();
        Locale.getDefault();
        // The replacements run in this order: quotes, then newlines, then carriage returns. For
        // example, a literal backslash-r followed by backslash-n becomes one newline.
        s = s.replace("\\'", "'");
        marker();
        marker();
        s = s.replace("\\n", "\n");
        Thread.currentThread();
        marker();
        Runtime.getRuntime();
        marker();
        checkPair("", "");
        s = s.replace("\\r", "");
        Resources.getSystem();
        marker();
        return s;
    }

    public static void checkPair(String first, String second) {
    }
}
