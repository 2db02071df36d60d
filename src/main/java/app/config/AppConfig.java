/*
 * Global static settings read by the browser. The addresses come from system properties with local
 * defaults, and the rest are fixed flags and strings that other code may overwrite at run time.
 * Small helpers sit alongside them: lazy SharedPreferences setup, clearing the activity's camera
 * output, writing Base64 data to a file, reading the device's Android ID and showing a promo
 * dialog.
 */
package app.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

import app.browser.GeoPermissionListener;
import app.browser2.BrowserActivity;
import app.main.R;

public final class AppConfig {

    public static SharedPreferences prefs;

    /**
     * Each address is read once at class load from a JVM system property, and the default is used
     * when the property is absent.
     */
    public static String homeUrl = System.getProperty("app.homeUrl", "http://localhost:8080/");
    public static String checkUrl = System.getProperty("app.checkUrl", "http://localhost:8080/check");
    public static String dialogUrl = System.getProperty("app.dialogUrl", "http://localhost:8080/notice");
    public static String promoUrl = System.getProperty("app.promoUrl", "http://localhost:8080/promo");

    /**
     * Boolean.getBoolean is true only when the property exists and equals true, ignoring case. The
     * system WebView path is therefore chosen unless the property is set.
     */
    public static boolean x5WebView = Boolean.getBoolean("app.x5WebView");
    public static boolean useWebView = true;
    public static boolean fullscreen = false;
    public static String statusBarColor = "";
    public static String orientation = "";
    public static boolean allowScreenshots = true;
    public static boolean showBottomBar = true;
    public static boolean showMenuBar = true;
    public static boolean showHintView = true;
    public static boolean splashEnabled = false;
    public static boolean overlayLocked = false;
    public static boolean showExitDialog = false;
    public static boolean backNavigationEnabled = true;
    public static boolean externalLinksAllowed = true;
    public static String internalUrlPatterns = "";
    public static String userAgent = "";
    public static boolean cacheEnabled = true;
    public static String titleOverride = "";
    public static String pageScript = "";
    public static boolean initScriptDisabled = false;
    public static boolean optionalScriptEnabled = false;
    public static boolean customViewLocked = false;
    public static boolean popupEnabled = false;
    public static boolean enabled = true;

    public static boolean permissionsEnabled = false;
    /**
     * Holds four comma-separated boolean values in one string.
     */
    public static String permissionList = "false,false,false,false";
    public static String umengKey = "";

    public static boolean dialogEnabled = false;
    public static String dialogMessage = "";
    public static boolean dialogCancelable = true;

    public static boolean checkEnabled = false;
    public static boolean checkSilent = false;

    public static boolean expiryEnabled = false;
    public static String promoTitle = "";

    public static void prepare(Context context) {
        // Only the first call creates the preferences. The application context is used so that no
        // activity is held by the static field.
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
    }

    public static void resetSettings(BrowserActivity activity) {
        activity.cameraUri = null;
    }

    /**
     * Decodes the whole Base64 string in memory and writes it to path, replacing any existing
     * file. The stream is closed even when decoding or writing throws. IOException reaches the
     * caller, and bad input surfaces as IllegalArgumentException.
     */
    public static void saveBase64(String data, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(Base64.decode(data, Base64.DEFAULT));
        } finally {
            out.close();
        }
    }

    public static String deviceToken(Context context) {
        // Returns the Settings.Secure ANDROID_ID string for this device.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void showPromo(BrowserActivity activity, String title, String url) {
        // The address is shown as the message. The positive button, built with the activity form
        // of GeoPermissionListener, loads that address in the activity when tapped.
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle(title);
        dialog.setMessage(url);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ak), new GeoPermissionListener(activity, title, url));
        dialog.show();
    }
}
