/*
 * A Tencent X5 WebView subclass that, on construction, makes its input view clickable and sends
 * its touches to a WebTouchListener built with 3 and this view. It also offers a static decodeText
 * helper: Base64-decode the input, keep the second piece after splitting on a fixed separator,
 * then turn escaped quotes and newlines back into real characters and drop escaped carriage
 * returns.
 */
package app.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.VelocityTracker;

import com.tencent.smtt.sdk.WebView;

import tasks.WebTouchListener;

import java.util.Collections;
import java.util.Locale;

public class BaseWebView extends WebView {

    @SuppressLint({"SetJavaScriptEnabled"})
    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickability and the touch listener go on the view returned by getView(), not on this
        // wrapper object itself.
        getView().setClickable(true);
        getView().setOnTouchListener(new WebTouchListener(3, this));
        marker();
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes it
    public static String decodeText(String s) {
        try {
            Collections.emptySet();
            // Invalid Base64 throws here, and the catch then returns the input exactly as it was
            // passed in.
            byte[] bytes = Base64.decode(s, Base64.DEFAULT);
            Locale.getDefault();
            String decoded = new String(bytes);
            marker();
            SystemClock.uptimeMillis();
            String[] parts = decoded.split("\u01d8c\u0113");
            Locale.getDefault();
            // With no separator in the decoded text, index 1 is out of range and the catch returns
            // the original input; any text after a second separator is dropped.
            s = parts[1];
        } catch (Exception e) {
            marker();
            return s;
        }
        VelocityTracker.obtain();
        marker();
        checkPair("\\'", "\\'");
        marker();
        checkPair("'", "'");
        s = s.replace("\\'", "'");
        Runtime.getRuntime();
        marker();
        checkPair("\\n", "\\n");
        marker();
        checkPair("\n", "\n");
        s = s.replace("\\n", "\n");
        Looper.getMainLooper();
        marker();
        checkPair("\\r", "\\r");
        marker();
        checkPair("", "");
        // Escaped carriage returns are removed rather than converted, so an escaped CR LF pair
        // ends up as a single newline.
        s = s.replace("\\r", "");
        VelocityTracker.obtain();
        marker();
        return s;
    }

    public static void checkPair(String first, String second) {
    }

    public static String marker() {
        return "hgdmfn2r1vrhjwdxty";
    }
}
