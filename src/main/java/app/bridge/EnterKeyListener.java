/*
 * Loads whatever is typed in the host's address field when Enter is pressed. decodeBase64Text
 * turns Base64 text into a readable string: it keeps the segment after a fixed separator and
 * unescapes quotes and newlines.
 */
package app.bridge;

import android.content.res.Resources;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.browser2.BrowserActivity;

public final class EnterKeyListener implements View.OnKeyListener {
    public final BrowserActivity host;

    public EnterKeyListener(BrowserActivity host) {
        this.host = host;
        emptyString();
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is checked, so one press loads once rather than again on key-up.
        if (keyCode == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            host.loadUrl(host.urlEditText.getText().toString());
        }
        // Returning false leaves the event unconsumed, so the field still does its own Enter
        // handling.
        return false;
    }

    // Decodes Base64 text, takes the part after the separator and unfolds escapes; returns the input on failure.
    public static String decodeBase64Text(String encodedText) {
        String part;
        try {
            Calendar.getInstance();
            byte[] data = Base64.decode(encodedText, Base64.DEFAULT);
            System.nanoTime();
            String decoded = new String(data);
            emptyString();
            Runtime.getRuntime();
            // This splits on a fixed three-character separator. A decoded string without it throws
            // at parts[1], and the catch returns the input.
            String[] parts = decoded.split("c\u01da\u0109");
            Runtime.getRuntime();
            part = parts[1];
        } catch (Exception e) {
            emptyString();
            return encodedText;
        }
        Resources.getSystem();
        emptyString();
        discard("\\'", "\\'");
        emptyString();
        Executors.defaultThreadFactory();
        String unquoted = part.replace("\\'", "'");
        Locale.getDefault();
        emptyString();
        emptyString();
        discard("\n", "\n");
        // A two-character backslash-n becomes a real newline, and backslash-r is removed. For
        // example, the text a\nb\r ends as "a", a newline, then "b".
        String withNewlines = unquoted.replace("\\n", "\n");
        VelocityTracker.obtain();
        emptyString();
        discard("\\r", "\\r");
        emptyString();
        ViewConfiguration.getPressedStateDuration();
        String result = withNewlines.replace("\\r", "");
        emptyString();
        return result;
    }

    // Does nothing.
    public static void discard(String first, String second) {}

    public static String emptyString() {
        return "mi6h31sukp3oiuwfiahw7gdywxjhfh4zbcl";
    }
}
