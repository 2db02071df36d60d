/*
 * Handles clicks on the camera screen, with the action fixed at construction choosing the
 * behaviour. Action 0 closes the activity, and 1 flips the activity's flashOn flag and then calls
 * toggleFlash. Any other value opens a chooser for an intent whose action, type and title are
 * built from stored strings. decodeText turns each stored Base64 argument into the text that is
 * passed to StringDecoder.decodeUrlText.
 */
package app.share;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.concurrent.Executors;

import app.browser2.StringDecoder;
import app.camera.activity.CameraActivity;

public final class ShareClickListener implements View.OnClickListener {

    public static void ignore(String p1, String p2) {

    }

    public static String constantTag() {
        return "vvjd81zytgzi29";
    }

    public final CameraActivity activity;
    /**
     * Values other than 0 and 1 all take the chooser path.
     */
    public final int action;

    public ShareClickListener(CameraActivity activity, int action) {

        this.action = action;
        this.activity = activity;
        constantTag();
    }

    // Decodes a Base64 payload, keeps the part after the separator and unescapes it.
    public static String decodeText(String encoded) {
        String decoded;
        try {
            Resources.getSystem();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Executors.defaultThreadFactory();
            decoded = new String(bytes);
            constantTag();
            SystemClock.uptimeMillis();
            // If the decoded text has no separator, indexing [1] throws and the catch returns the
            // input as given, as it also does for malformed Base64; with several separators, only
            // the text between the first two is kept.
            decoded = decoded.split("ǚfč")[1];
            SystemClock.elapsedRealtime();
        } catch (Exception e) {
            constantTag();
            return encoded;
        }
        constantTag();
        Thread.yield();
        constantTag();
        ignore("'", "'");
        decoded = decoded.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        constantTag();
        ignore("\\n", "\\n");
        constantTag();
        Looper.getMainLooper();
        // The replacements run in order: escaped quotes first, then literal backslash-n sequences
        // become newlines, then literal backslash-r sequences are dropped.
        decoded = decoded.replace("\\n", "\n");
        System.currentTimeMillis();
        constantTag();
        ignore("\\r", "\\r");
        constantTag();
        ignore("", "");
        decoded = decoded.replace("\\r", "");
        Runtime.getRuntime();
        constantTag();
        return decoded;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                activity.finish();
                constantTag();
                break;
            case 1:
                // The flag is flipped first, so toggleFlash runs with the new value already in
                // place.
                activity.flashOn = !activity.flashOn;
                activity.toggleFlash();
                constantTag();
                break;
            default:
                // Opens a chooser and waits for its result under request code 100
                constantTag();
                ignore("ZWXEj8eaZsSNWk1lVXhJZkR1c081eElOaGJtUnliMmxrTG1sdWRHVnVkQzVoWTNScGIyNHVSMFZVWDBOUFRsUkZUbFREdXNPNXhJUEZxKzZmaU1TSseaZsSNw7nHmsSP", "ZWXEj8eaZsSNWk1lVXhJZkR1c081eElOaGJtUnliMmxrTG1sdWRHVnVkQzVoWTNScGIyNHVSMFZVWDBOUFRsUkZUbFREdXNPNXhJUEZxKzZmaU1TSseaZsSNw7nHmsSP");
                // The intent action, the MIME type and the chooser title each come from decodeText
                // followed by StringDecoder.decodeUrlText.
                Intent intent = new Intent(StringDecoder.decodeUrlText(decodeText("ZWXEj8eaZsSNWk1lVXhJZkR1c081eElOaGJtUnliMmxrTG1sdWRHVnVkQzVoWTNScGIyNHVSMFZVWDBOUFRsUkZUbFREdXNPNXhJUEZxKzZmaU1TSseaZsSNw7nHmsSP")));
                constantTag();
                ignore("ZseUxJHHmmbEjVlzTzh4SW5EdXNPNXhJTnBiV0ZuWlM4cXc3ckR1Y1NEeGF2RHVjU0zHmmbEjcO8x5bEkQ==", "ZseUxJHHmmbEjVlzTzh4SW5EdXNPNXhJTnBiV0ZuWlM4cXc3ckR1Y1NEeGF2RHVjU0zHmmbEjcO8x5bEkQ==");
                intent.setType(StringDecoder.decodeUrlText(decodeText("ZseUxJHHmmbEjVlzTzh4SW5EdXNPNXhJTnBiV0ZuWlM4cXc3ckR1Y1NEeGF2RHVjU0zHmmbEjcO8x5bEkQ==")));
                constantTag();
                ignore("w7rDucSTx5pmxI14NXJIbU1TTHc3ckR1Y1NENllDSjVvdXA1THFNNTd1MDU2Q0I1WnUrNTRtSHc3ckR1Y1NEdzdyRnE4U07HmmbEjWNhxJM=", "w7rDucSTx5pmxI14NXJIbU1TTHc3ckR1Y1NENllDSjVvdXA1THFNNTd1MDU2Q0I1WnUrNTRtSHc3ckR1Y1NEdzdyRnE4U07HmmbEjWNhxJM=");
                // The result for request code 100 arrives in the activity's onActivityResult.
                activity.startActivityForResult(Intent.createChooser(intent, StringDecoder.decodeUrlText(decodeText("w7rDucSTx5pmxI14NXJIbU1TTHc3ckR1Y1NENllDSjVvdXA1THFNNTd1MDU2Q0I1WnUrNTRtSHc3ckR1Y1NEdzdyRnE4U07HmmbEjWNhxJM="))), 100);
                constantTag();
                break;
        }
    }
}
