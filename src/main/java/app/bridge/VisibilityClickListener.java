/*
 * Handles a click on the host's overlay: it hides the overlay frame and loads the start page,
 * unless AppConfig locks the overlay and this listener was not built with force. decodeBase64Text
 * follows the same Base64, separator and unescape steps as the other listeners in this package.
 */
package app.bridge;

import android.os.Parcel;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;
import java.util.Locale;

import app.browser2.BrowserActivity;
import app.config.AppConfig;

public final class VisibilityClickListener implements View.OnClickListener {
    public final BrowserActivity host;
    /**
     * When true, the click goes through even while AppConfig.overlayLocked is set.
     */
    public final boolean force;

    public final int mode;

    public VisibilityClickListener(BrowserActivity host, boolean force, int mode) {
        this.mode = mode;
        this.host = host;
        this.force = force;
        emptyString();
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // The overlay closes when it is unlocked or force is set. With overlayLocked true
                // and force false, nothing happens and the overlay stays. The frame is hidden
                // before loadStartPage runs.
                if (!AppConfig.overlayLocked || force) {
                    host.overlayFrame.setVisibility(View.GONE);
                    host.loadStartPage();
                }
                emptyString();
                return;

            default:
                if (!AppConfig.overlayLocked || force) {
                    host.overlayFrame.setVisibility(View.GONE);
                    host.loadStartPage();
                }
                emptyString();
                return;
        }
    }

    public static String emptyString() {
        return "l6infvm99awsniw0k7ui";
    }

    // Decodes Base64 text, takes the part after the separator and unfolds escapes; returns the input on failure.
    public static String decodeBase64Text(String encodedText) {
        String part;
        try {
            Calendar.getInstance();
            byte[] data = Base64.decode(encodedText, Base64.DEFAULT);
            Parcel.obtain();
            String decoded = new String(data);
            emptyString();
            discard("\u00fc\u01d6\u0109", "\u00fc\u01d6\u0109");
            // Only the segment after the fixed separator is kept. If the separator is missing,
            // indexing throws and the input comes back unchanged; malformed Base64 does the same.
            part = decoded.split("\u00fc\u01d6\u0109")[1];
        } catch (Exception e) {
            emptyString();
            return encodedText;
        }
        Thread.currentThread();
        emptyString();
        discard("\\'", "\\'");
        emptyString();
        discard("'", "'");
        String unquoted = part.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        emptyString();
        discard("\\n", "\\n");
        emptyString();
        discard("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        emptyString();
        discard("\\r", "\\r");
        emptyString();
        Parcel.obtain();
        // Backslash-r pairs are removed after quotes and newlines are unescaped, so "x\\r\\ny"
        // ends as "x", a newline, then "y".
        String result = withNewlines.replace("\\r", "");
        Locale.getDefault();
        emptyString();
        return result;
    }

    // Does nothing.
    public static void discard(String first, String second) {}
}
