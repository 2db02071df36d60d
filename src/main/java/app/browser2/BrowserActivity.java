/*
 * Shows a web page in one of two web views and builds a toolbar, an address bar, a popup menu and
 * several dialogs around it. The two views are an X5 SwipeWebView and a system TouchWebView.
 * onCreate reads AppConfig flags to set up the window, orientation, permissions, startup dialogs,
 * expiry checks and promo checks, then binds listeners that call back into this activity with
 * numeric codes. Navigation, back handling, page loads and file-upload callbacks all branch on
 * whether currentWebView is a BaseWebView and then use x5WebView or systemWebView, so those fields
 * must stay consistent. Static helpers hand links to other apps through intents, and an EventBus
 * subscription lets other components load a URL or start a countdown.
 */
package app.browser2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.bridge.AttachmentClickListener;
import app.bridge.DialogCancelListener;
import app.bridge.EnterKeyListener;
import app.bridge.MessageDialog;
import app.bridge.NavigationClickListener;
import app.bridge.SecondsCountdownTimer;
import app.bridge.VisibilityClickListener;

import app.browser.GeoPermissionListener;

import app.base.BaseWebView;

import app.webview.SwipeWebView;
import app.webview.TouchWebView;

import app.config.AppConfig;

import app.dialog.AlertBuilder;
import app.dialog.AlertDialogHandle;
import app.dialog.AlertParams;
import app.dialog.DelayedHandler;

import app.display.NotchHelper;

import app.link.OpenLinkTask;

import app.main.R;

import app.network.NetworkConfig;

import app.permission.PermissionCompat;

import app.tasks.DispatchTask;
import app.tasks.FocusChangeAdapter;
import app.tasks.TextWatcherAdapter;
import app.tasks.TouchAdapter;

import app.util.ViewUtil;

import app.webmenu.CancelClickListener;
import app.webmenu.ConfigHelper;
import app.webmenu.ConfirmClickListener;
import app.webmenu.MessageEvent;
import app.webmenu.PageLoader;
import app.webmenu.BookmarkStore;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.commonsdk.UMConfigure;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class BrowserActivity extends Activity {

    /**
     * Shared by every instance and set to the current time when the class loads. So when the exit
     * dialog is off, a back press within 2000 ms of class loading already counts as the second
     * press in confirmExit and exits.
     */
    public static long lastBackPressTime = System.currentTimeMillis();

    public WebView webView;

    /**
     * Holds the start-page URL. loadStartPage replaces it with the chosen home entry plus the
     * query suffix and the hashed device parameter.
     */
    public String currentUrl = "";

    /**
     * Gets exactly two entries, set once in the static initializer below.
     */
    public static final String[] urlSchemes;

    static {
        emptyString();
        ignoreArgs("", "");
        // Each entry goes through the same two steps used for every encoded constant in this
        // class: decodeText first, then StringDecoder.decodeUrlText on its result.
        String[] schemes = new String[2];
        schemes[0] = StringDecoder.decodeUrlText(decodeText(""));
        emptyString();
        ignoreArgs("", "");
        schemes[1] = StringDecoder.decodeUrlText(decodeText(""));
        urlSchemes = schemes;
        emptyString();
    }

    public FrameLayout overlayFrame;

    public FrameLayout errorFrame;

    /**
     * Stays null until initProgressBar runs, so nothing may touch it before then.
     */
    public ProgressBar progressBar = null;

    public View splashView;

    /**
     * Written by checkStoragePermission and by onRequestPermissionsResult for request code 1. It
     * holds the latest known answer, not a live query.
     */
    public boolean permissionGranted = false;

    /**
     * There are three pending file-upload callbacks. uploadMessage (X5) takes a single Uri,
     * uploadMessageArray (X5) takes a Uri array, and uploadMessageLollipop (system view) takes a
     * Uri array. Each is answered once and then set to null, so a second result cannot reach the
     * page.
     */
    public com.tencent.smtt.sdk.ValueCallback uploadMessage;
    public android.webkit.ValueCallback uploadMessageLollipop;
    public com.tencent.smtt.sdk.ValueCallback uploadMessageArray;
    /**
     * Set to this at the start of onCreate. confirmExit and applyFullscreen dereference it, so
     * they must not run before onCreate.
     */
    public BrowserActivity activity;

    /**
     * Parsed from the data of the launching intent in onCreate. When non-null, loadStartPage loads
     * it instead of the computed start URL.
     */
    public URL launchUrl;

    /**
     * onCreate posts message 1 to it with a 10 ms delay. onDestroy removes every pending message
     * so none is handled after the activity is gone.
     */
    public final DelayedHandler delayedHandler = new DelayedHandler(this);

    public TextView hintView;

    public TextView titleView;

    public Button actionButton;

    public Button actionButtonLeft, actionButtonRight;

    public SwipeWebView x5WebView;
    public LinearLayout loadingLayout;
    /**
     * The active web view. Code decides between x5WebView and systemWebView by checking whether
     * this is a BaseWebView, so it must point at one of those two.
     */
    public ViewGroup currentWebView;
    public ViewGroup contentGroup;
    public ImageButton backNavButton;
    public ImageButton forwardButton;
    public ImageButton refreshButton;
    public ImageButton menuButton;
    public PopupWindow menuPopup;
    public ImageButton goButton;
    public EditText urlEditText;
    public TouchWebView systemWebView;
    public ImageView iconView;
    /**
     * Delivered to the pending upload callback when the camera request (code 11) returns
     * RESULT_OK.
     */
    public Uri cameraUri;


    public final Handler mainHandler = SdkApplication.mainHandler;

    /**
     * At most one storage-permission dialog is kept here. checkStoragePermission closes and clears
     * any earlier one before showing a new one, so the dialogs never stack.
     */
    public AlertDialogHandle permissionDialog;


    public BrowserActivity() {
        emptyString();
        VelocityTracker.obtain();
        emptyString();
    }

    /**
     * requestStartupPermissions compares AppConfig.umengKey against this result, so an empty key
     * skips analytics initialisation.
     */
    public static String emptyString() {
        return "";
    }

    /**
     * Reads the history of whichever view is active. It sets each arrow to alpha 255 when that
     * direction is possible and 120 when it is not. The buttons only look dimmed and are never
     * disabled, so their listeners still receive clicks.
     */
    public final void updateNavButtons() {
        if (currentWebView instanceof BaseWebView) {
            if (this.x5WebView.canGoBack()) {
                backNavButton.setAlpha(255);
            } else {
                backNavButton.setAlpha(120);
            }
            if (!this.x5WebView.canGoForward()) {
                forwardButton.setAlpha(120);
            } else {
                forwardButton.setAlpha(255);
            }
        } else {
            if (systemWebView.canGoBack()) {
                backNavButton.setAlpha(255);
            } else {
                backNavButton.setAlpha(120);
            }
            if (!systemWebView.canGoForward()) {
                forwardButton.setAlpha(120);
            } else {
                forwardButton.setAlpha(255);
            }
        }

        emptyString();
    }


    /**
     * Base64-decodes the argument and keeps one element of the decoded text after the split. Any
     * exception on that path, such as input that is not valid Base64 or a split that is too short
     * for index 1, returns the argument unchanged and skips the replacements below.
     */
    public static String decodeText(String encryptContent) {
        try {
            TimeUnit.values();
            byte[] base64Bytes = Base64.decode(encryptContent, Base64.DEFAULT);
            String base64Str = new String(base64Bytes);
            emptyString();
            ViewConfiguration.getLongPressTimeout();

            String[] parts = base64Str.split("");
            Parcel.obtain();
            encryptContent = parts[1];
        } catch (Exception ignored) {
            emptyString();
            return encryptContent;
        }
        VelocityTracker.obtain();

        emptyString();
        Collections.emptyList();
        emptyString();
        ignoreArgs("'", "'");
        // Turns each backslash-quote pair into a plain quote, so escaped quotes in the stored text
        // come out as literal quotes.
        encryptContent = encryptContent.replace("\\'", "'");

        System.nanoTime();

        emptyString();
        Thread.currentThread();
        emptyString();
        ignoreArgs("\n", "\n");
        encryptContent = encryptContent.replace("", "\n");

        emptyString();
        ignoreArgs("", "");
        emptyString();
        Resources.getSystem();
        encryptContent = encryptContent.replace("", "");
        emptyString();
        return encryptContent;
    }

    /**
     * Asks the package manager for activities that handle a decoded action and category, keeping
     * only default-capable matches. It launches the first app whose label contains one of three
     * decoded markers, addressed explicitly by package and class name. If none match, it offers a
     * chooser for a plain intent carrying the same action and URL.
     */
    public static void openWithMatchingApp(BrowserActivity activity, String url) {
        PackageManager manager = activity.getPackageManager();
        emptyString();
        Resources.getSystem();
        String queryAction = StringDecoder.decodeUrlText(decodeText(""));
        Intent query = new Intent(queryAction, null);
        emptyString();
        ignoreArgs("", "");
        query.addCategory(StringDecoder.decodeUrlText(decodeText("")));
        List<ResolveInfo> infos = manager.queryIntentActivities(query, PackageManager.MATCH_DEFAULT_ONLY);
        emptyString();
        SystemClock.elapsedRealtime();
        String action = StringDecoder.decodeUrlText(decodeText(""));
        if (infos != null && infos.size() > 0) {
            for (ResolveInfo info : infos) {
                String label = manager.getApplicationLabel(info.activityInfo.applicationInfo).toString();
                // Lower-casing with Locale.ROOT makes the label match the same way on every device
                // language.
                label = label.toLowerCase(Locale.ROOT);

                emptyString();
                System.currentTimeMillis();
                // The three nested checks form an OR: a label containing any one marker falls
                // through to the launch below, and only a label containing none of them reaches
                // continue.
                if (!label.contains(StringDecoder.decodeUrlText(decodeText("")))) {
                    emptyString();
                    ViewConfiguration.getLongPressTimeout();
                    if (!label.contains(StringDecoder.decodeUrlText(decodeText("")))) {
                        emptyString();
                        ignoreArgs("", "");
                        if (!label.contains(StringDecoder.decodeUrlText(decodeText("")))) {
                            continue;
                        }
                    }
                }
                // Naming the component explicitly sends the URL straight to the matched app
                // without a picker, and the return stops the loop at the first match.
                Intent intent = new Intent();
                intent.setAction(action);
                intent.setData(Uri.parse(url));
                ActivityInfo activityInfo = info.activityInfo;
                intent.setClassName(activityInfo.packageName, activityInfo.name);
                activity.startActivity(intent);
                emptyString();
                return;
            }
        }
        // Fallback when the query returns nothing or no label matches.
        Intent viewIntent = new Intent();
        viewIntent.setAction(action);
        viewIntent.setData(Uri.parse(url));
        // The chooser is started only if some activity resolves the intent, so a device without a
        // handler does nothing instead of throwing.
        if (viewIntent.resolveActivity(activity.getPackageManager()) != null) {
            viewIntent.resolveActivity(activity.getPackageManager());
            activity.startActivity(Intent.createChooser(viewIntent, activity.getString(R.string.aj)));
        }
        emptyString();
    }

    /**
     * Does nothing unless the X5 view exists and has an extension object. It fills a Bundle with
     * two boolean options and one integer option (2) and passes it to a decoded misc method on
     * that extension.
     */
    public final void setX5Options() {
        if (x5WebView != null) {
            if (x5WebView.getX5WebViewExtension() != null) {
                Bundle data = new Bundle();
                emptyString();
                ignoreArgs("", "");
                data.putBoolean(StringDecoder.decodeUrlText(decodeText("")), true);
                emptyString();
                SystemClock.elapsedRealtime();
                data.putBoolean(StringDecoder.decodeUrlText(decodeText("")), false);
                emptyString();
                ignoreArgs("", "");
                data.putInt(StringDecoder.decodeUrlText(decodeText("")), 2);
                IX5WebViewExtension extension = x5WebView.getX5WebViewExtension();
                emptyString();
                ignoreArgs("", "");
                extension.invokeMiscMethod(StringDecoder.decodeUrlText(decodeText("")), data);
            }
        }
        emptyString();
    }

    /**
     * Has two exit modes. With the dialog off, a second back press within 2000 ms exits. For
     * example, a press at t=10000 shows the toast and stores 10000. A press at 11500 gives a
     * difference of 1500, which is within the limit, so the activity finishes. A press at 12500
     * instead gives 2500, so the toast shows again and the timer resets.
     */
    public final void confirmExit() {
        if (!AppConfig.showExitDialog) {
            if (System.currentTimeMillis() - BrowserActivity.lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.b3), Toast.LENGTH_SHORT).show();
                BrowserActivity.lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                // The process is ended right after finish is requested, not left for the system to
                // reclaim.
                System.exit(0);
            }
            emptyString();
            return;
        }
        // Each button gets its text and listener as a pair: the left uses R.string.ak with
        // listener code 4, and the right uses R.string.az with listener code 5.
        MessageDialog exitDialog = new MessageDialog(this);
        exitDialog.message = activity.getString(R.string.b6);
        exitDialog.htmlMessage = getString(R.string.an);
        String leftText = activity.getString(R.string.ak);
        AttachmentClickListener rightClickListener = new AttachmentClickListener(this, 5);
        exitDialog.leftButtonText = leftText;
        exitDialog.rightClickListener = rightClickListener;
        String actionConfirm = getString(R.string.az);
        AttachmentClickListener leftClickListener = new AttachmentClickListener(this, 4);
        exitDialog.rightButtonText = actionConfirm;
        exitDialog.leftClickListener = leftClickListener;
        exitDialog.show();
        emptyString();
    }

    /**
     * Initialises analytics only when a key is configured. Then, when permissions are enabled and
     * the API level is above Lollipop, it builds the runtime-permission request from
     * AppConfig.permissionList.
     */
    public final void requestStartupPermissions() {
        String key = AppConfig.umengKey;
        emptyString();
        ViewConfiguration.getPressedStateDuration();

        if (!key.equals(emptyString())) {
            UMConfigure.init(this, 1, null);
        }

        boolean requestPermissions = false;
        boolean askPermission = AppConfig.permissionsEnabled;
        if (askPermission && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            String permissionList = AppConfig.permissionList;
            emptyString();
            ViewConfiguration.getLongPressTimeout();
            // The list must be exactly four comma-separated flags in this order: external storage,
            // microphone, camera, phone state. For example, "true,false,true,false" selects the
            // storage pair and the camera. A three-item list skips the request entirely.
            // Boolean.parseBoolean accepts only a case-insensitive "true", so " true" with a space
            // counts as false.
            String[] itemList = permissionList.split(",");
            ArrayList<String> permissionsToRequest = new ArrayList<>();
            if (itemList.length == 4) {
                boolean writeExternal = Boolean.parseBoolean(itemList[0]);
                boolean microphone = Boolean.parseBoolean(itemList[1]);
                boolean camera = Boolean.parseBoolean(itemList[2]);
                boolean readPhoneState = Boolean.parseBoolean(itemList[3]);
                if (writeExternal) {
                    emptyString();
                    ignoreArgs("", "");
                    String permission = StringDecoder.decodeUrlText(decodeText(""));
                    int write = PermissionCompat.checkSelfPermission(this, permission);
                    emptyString();
                    String read = StringDecoder.decodeUrlText(decodeText(""));
                    // Storage needs both of its permissions granted. If either is missing, the
                    // request is flagged.
                    if (!(write == PackageManager.PERMISSION_GRANTED && PermissionCompat.checkSelfPermission(this, read) == PackageManager.PERMISSION_GRANTED))
                        requestPermissions = true;

                    // Every enabled permission joins the list even when it is already granted. The
                    // dialog is raised only if at least one check failed.
                    permissionsToRequest.add(permission);
                    permissionsToRequest.add(read);
                }
                if (microphone) {
                    emptyString();
                    ignoreArgs("", "");
                    String permission = StringDecoder.decodeUrlText(decodeText(""));
                    // Once requestPermissions is true, the OR short-circuits and this check is
                    // skipped.
                    if (!(requestPermissions || PermissionCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED))
                        requestPermissions = true;

                    permissionsToRequest.add(permission);
                }
                if (camera) {
                    emptyString();
                    Collections.emptySet();
                    String permission = StringDecoder.decodeUrlText(decodeText(""));
                    if (!(requestPermissions || PermissionCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED))
                        requestPermissions = true;

                    permissionsToRequest.add(permission);
                }
                if (readPhoneState) {
                    emptyString();
                    ignoreArgs("", "");
                    String permission = StringDecoder.decodeUrlText(decodeText(""));
                    emptyString();
                    ignoreArgs("", "");
                    String read = StringDecoder.decodeUrlText(decodeText(""));
                    if (!(requestPermissions || (PermissionCompat.checkSelfPermission(this, read) == PackageManager.PERMISSION_GRANTED && PermissionCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)))
                        requestPermissions = true;

                    permissionsToRequest.add(read);
                    permissionsToRequest.add(permission);
                }
            }

            // Sent only when something is missing. The answer comes back later through
            // onRequestPermissionsResult.
            if (requestPermissions)
                PermissionCompat.requestPermissions(this, permissionsToRequest.toArray(new String[0]));
        }
        emptyString();
    }

    /**
     * Must run after setContentView, because it looks up the bar in the layout. A max of 100 makes
     * progress values percentages.
     */
    public final void initProgressBar() {
        progressBar = (ProgressBar) findViewById(R.id.dn);
        this.progressBar.setMax(100);
        try {
            Drawable progressDrawable = getResources().getDrawable(R.drawable.cm);
            progressBar.setProgressDrawable(progressDrawable);
        } catch (Exception ignored) {
        }
        emptyString();
    }

    /**
     * Decides whether a link may leave the web view. It returns false when external links are off.
     * For URLs with a special decoded prefix, it shows a message and may post a rewritten link to
     * the web view. Otherwise it probes the URL's response headers and, unless the probe rejects
     * the URL, hands it to OpenLinkTask on the main thread.
     */
    public final boolean openLink(Activity caller, String url) {
        if (!AppConfig.externalLinksAllowed) {
            ConfigHelper.showMessage(caller, caller.getString(R.string.ax));
            return false;
        }
        emptyString();
        // This branch always returns true once the prefix matches. A second, narrower prefix
        // decides whether a wrapped link is posted.
        if (url.startsWith(StringDecoder.decodeUrlText(decodeText("")))) {
            ConfigHelper.showMessage(this, caller.getString(R.string.bb));
            emptyString();
            ignoreArgs("", "");
            if (url.startsWith(StringDecoder.decodeUrlText(decodeText("")))) {
                emptyString();
                ignoreArgs("", "");
                String linkStart = StringDecoder.decodeUrlText(decodeText(""));
                // The final link is decoded text, then a decoded opening, then the URL, then a
                // decoded separator, then the URL again, then a decoded closing. It runs as
                // DispatchTask code 7 on the web view's thread.
                String link = linkStart + url;
                emptyString();
                Runtime.getRuntime();
                link = link + StringDecoder.decodeUrlText(decodeText("")) + url;
                emptyString();
                ignoreArgs("", "");
                link = link + StringDecoder.decodeUrlText(decodeText(""));
                emptyString();
                link = StringDecoder.decodeUrlText(decodeText("")) + link;
                currentWebView.post(new DispatchTask(this, 7, link));
            }
            return true;
        }
        try {
            // The connection is opened on the calling thread. Any failure here, including the
            // platform refusing network I/O on the main thread, lands in the catch below and
            // returns false.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            emptyString();
            ViewConfiguration.getPressedStateDuration();
            conn.setRequestMethod("GET");
            Map<String, List<String>> map = conn.getHeaderFields();
            emptyString();
            ignoreArgs("", "");
            // A missing header of this kind means the response is rejected and the method returns
            // false.
            List<String> types = map.get(StringDecoder.decodeUrlText(decodeText("")));
            if (types == null) {
                conn.disconnect();
                return false;
            }
            // List.toString renders values as "[a, b]", so the contains test below checks the
            // whole bracketed text.
            String contentType = types.toString();
            emptyString();
            ignoreArgs("", "");
            if (contentType.contains(StringDecoder.decodeUrlText(decodeText("")))) {
                conn.disconnect();
                return false;
            }
            emptyString();
            ViewConfiguration.getLongPressTimeout();
            List<String> locationArray = map.get(StringDecoder.decodeUrlText(decodeText("")));
            if (locationArray != null) {
                // Stores the redirect-style header value keyed by the original URL, so later
                // lookups can find where it pointed.
                ConfigHelper.storeConfigEntry(url, locationArray.toString());
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        OpenLinkTask task = new OpenLinkTask(this, caller, url, 3);
        // Runs the task inline when already on the main thread and posts it otherwise. Either way
        // this method returns true before the task finishes.
        if (SdkApplication.mainThreadId == android.os.Process.myTid()) {
            task.run();
        } else {
            SdkApplication.mainHandler.post(task);
        }
        return true;
    }

    /**
     * Builds and loads the start page. It picks one home entry, appends a separator and a decoded
     * query fragment, then appends a short hash of device identifiers. It shows the loading layout
     * and hides the content group.
     */
    public final void loadStartPage() {
        String homeUrl = AppConfig.homeUrl;
        currentUrl = homeUrl;

        emptyString();
        Thread.yield();

        // A comma-separated home URL is treated as a pool. For "a,b,c", nextInt(3) returns 0, 1 or
        // 2, so each entry has an equal chance.
        if (homeUrl.contains(",")) {
            String[] urlArray = currentUrl.split(",");
            int limit = urlArray.length;
            Random r = new Random();
            int index = r.nextInt(limit);
            currentUrl = urlArray[index];
        }

        String pageUrl = currentUrl;
        emptyString();
        String separator = "?";
        if (currentUrl.contains("?")) {
            emptyString();
            VelocityTracker.obtain();
            separator = "&";
        }
        pageUrl += separator;
        emptyString();
        TimeUnit.values();
        pageUrl += StringDecoder.decodeUrlText(decodeText(""));

        ContentResolver resolver = getContentResolver();
        emptyString();
        ignoreArgs("", "");
        // The hash input is a secure-settings value, then the package name, then Build.SERIAL,
        // joined without separators.
        String parameter = Settings.Secure.getString(resolver, StringDecoder.decodeUrlText(decodeText("")))
                + getPackageName() + Build.SERIAL;
        try {
            emptyString();
            MessageDigest digester = MessageDigest.getInstance("");
            byte[] bytes = digester.digest(parameter.getBytes());
            StringBuilder auth = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF turns signed bytes into 0 to 255. A zero is prefixed when the
                // hex has one digit, so 0x0a becomes "0a" and every byte gives two characters.
                String hex = Integer.toHexString(bytes[i] & 0xFF);

                if (hex.length() < 2)
                    auth.append(0);
                auth.append(hex);
            }
            // The first 10 hex characters cover the first 5 digest bytes.
            parameter = auth.toString().substring(0, 10);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        currentUrl = pageUrl + parameter;

        loadingLayout.setVisibility(View.VISIBLE);
        // An intent-supplied URL wins over the computed one, but currentUrl still keeps the
        // computed value.
        String url = (launchUrl == null) ? currentUrl : launchUrl.toString();
        loadUrl(url);
        contentGroup.setVisibility(View.GONE);
        emptyString();
    }

    /**
     * Silently does nothing when no web view is active and swallows any exception from loading.
     * Focus moves to the page so key events go there.
     */
    public final void loadUrl(String url) {
        try {
            if (currentWebView == null) {
                emptyString();
                return;
            }
            if (currentWebView instanceof BaseWebView) {
                x5WebView.loadUrl(url);
            } else {
                systemWebView.loadUrl(url);
            }
            currentWebView.requestFocus();
        } catch (Exception ignored) {
        }
        emptyString();
    }

    /**
     * Handles only request 10000 and answers the pending array callback for the active view type.
     * With a non-OK result or a null intent, null is delivered, which the web view treats as no
     * file chosen.
     */
    public final void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (currentWebView instanceof BaseWebView) {
            if (requestCode != 10000 || uploadMessageArray == null) {
                emptyString();
                return;
            }
            Uri[] results = null;
            if (resultCode == RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple selections arrive as ClipData and become one Uri per item. For example,
                // three picked files give an array of length 3.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When the intent also carries a data string, it replaces the ClipData array with
                // a single Uri, so that one wins if both are present.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            uploadMessageArray.onReceiveValue(results);
            // Cleared after delivery so the page can open a new chooser and no second answer is
            // sent.
            uploadMessageArray = null;
        } else if (requestCode == 10000 && uploadMessageLollipop != null) {
            Uri[] results = null;
            if (resultCode == RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            uploadMessageLollipop.onReceiveValue(results);
            uploadMessageLollipop = null;
        }
        emptyString();
    }

    public final void setPageTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Puts the URL in the address bar, then checks four decoded markers in priority order. The
     * first marker found in the URL causes a fixed decoded target to load instead. If none match,
     * nothing is loaded.
     */
    public final void showUrlInAddressBar(String url) {
        urlEditText.setText(url);
        emptyString();
        ignoreArgs("", "");
        if (url.contains(StringDecoder.decodeUrlText(decodeText("")))) {
            emptyString();
            SystemClock.uptimeMillis();
            String encodedPayload = StringDecoder.decodeUrlText(decodeText(""));
            loadUrl(encodedPayload);
        } else {
            emptyString();
            if (url.contains(StringDecoder.decodeUrlText(decodeText("")))) {
                emptyString();
                SystemClock.uptimeMillis();
                String encodedPayload = StringDecoder.decodeUrlText(decodeText(""));
                loadUrl(encodedPayload);
            } else {
                emptyString();
                SystemClock.elapsedRealtime();
                if (url.contains(StringDecoder.decodeUrlText(decodeText("")))) {
                    emptyString();
                    SystemClock.uptimeMillis();
                    String encodedPayload = StringDecoder.decodeUrlText(decodeText(""));
                    loadUrl(encodedPayload);
                } else {
                    emptyString();
                    Collections.emptyList();
                    if (url.contains(StringDecoder.decodeUrlText(decodeText("")))) {
                        emptyString();
                        SystemClock.uptimeMillis();
                        url = StringDecoder.decodeUrlText(decodeText(""));
                        loadUrl(url);
                    }
                }
            }
        }
        emptyString();
    }

    /**
     * Returns the storage-access state at call time. The dialog it may show does not change this
     * return value. API 30 and up checks all-files access, API 23 and below is counted as granted
     * without a check, and the range in between uses a runtime-permission check.
     */
    public final boolean checkStoragePermission() {
        permissionGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                permissionGranted = true;
            } else {
                if (permissionDialog != null) {
                    permissionDialog.close();
                    permissionDialog = null;
                }
                // On API 30 and up, the positive button uses listener code 1 and the negative uses
                // code 0. The dialog is kept in permissionDialog so a later call can close it.
                AlertBuilder builder = new AlertBuilder(this);
                AlertParams params = builder.params;
                params.title = params.context.getText(R.string.b6);
                params.message = params.context.getText(R.string.as);

                AttachmentClickListener listener = new AttachmentClickListener(this, 1);
                params.positiveButtonText = params.context.getText(R.string.ai);
                params.positiveButtonListener = listener;
                listener = new AttachmentClickListener(this, 0);
                builder.setNegativeListener(listener);
                AlertDialogHandle alert = builder.create();
                permissionDialog = alert;
                alert.show();
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            permissionGranted = true;
        } else {
            emptyString();
            Collections.emptySet();
            if (PermissionCompat.checkSelfPermission(this, StringDecoder.decodeUrlText(decodeText(""))) == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            } else {
                if (permissionDialog != null) {
                    permissionDialog.close();
                    permissionDialog = null;
                }
                // On API 24 to 29, only a negative button is attached, with listener code 2.
                AlertBuilder builder = new AlertBuilder(this);
                AlertParams params = builder.params;
                params.title = params.context.getText(R.string.b6);
                params.message = params.context.getText(R.string.as);
                AttachmentClickListener listener = new AttachmentClickListener(this, 2);
                builder.setNegativeListener(listener);
                AlertDialogHandle alert = builder.create();
                permissionDialog = alert;
                alert.show();
            }
        }
        return permissionGranted;
    }


    /**
     * Resets the stored settings before offering three choices. A tapped item reaches listener
     * code 3 along with its index (0 to 2), and dismissing the dialog goes to
     * DialogCancelListener.
     */
    public final void showOptionsDialog() {
        AppConfig.resetSettings(this);
        String[] items = new String[]{getString(R.string.ag), getString(R.string.at), getString(R.string.ae)};
        AlertBuilder builder = new AlertBuilder(this);
        AttachmentClickListener listener = new AttachmentClickListener(this, 3);
        AlertParams params = builder.params;
        params.items = items;
        params.itemsListener = listener;
        params.onCancelListener = new DialogCancelListener(this);
        builder.create().show();
        emptyString();
    }


    /**
     * Goes back in the active view's history when possible. With no history, exiting follows
     * confirmExit's dialog or double-press rule.
     */
    @Override
    public final void onBackPressed() {
        if (currentWebView instanceof BaseWebView) {
            if (currentWebView != null && x5WebView.canGoBack()) {
                x5WebView.goBack();
            } else {
                this.confirmExit();
            }
        } else {
            if (currentWebView != null && systemWebView.canGoBack()) {
                systemWebView.goBack();
            } else {
                this.confirmExit();
            }
        }
        emptyString();
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        emptyString();
    }

    /**
     * Only request code 1 updates permissionGranted, and only the first result counts. For
     * example, two permissions with the first granted and the second denied still give true. An
     * interrupted request with an empty results array gives false.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
        emptyString();
    }

    /**
     * Bars are toggled only when the config shows them, so leaving fullscreen never reveals a bar
     * the config hides. The progress bar is toggled every time. setFlags with the FLAG_FULLSCREEN
     * mask sets or clears just that bit.
     */
    public final void applyFullscreen(boolean fullscreen) {
        if (AppConfig.showBottomBar) {
            int visibility = fullscreen ? View.GONE : View.VISIBLE;
            findViewById(R.id.e2).setVisibility(visibility);
        }
        if (AppConfig.showMenuBar) {
            int visibility = fullscreen ? View.GONE : View.VISIBLE;
            findViewById(R.id.cu).setVisibility(visibility);
        }
        int visibility = fullscreen ? View.GONE : View.VISIBLE;
        findViewById(R.id.dn).setVisibility(visibility);
        int flags = !fullscreen ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        emptyString();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // FLAG_LAYOUT_NO_LIMITS lets content extend under the system bars. On API 28 and up,
        // NotchHelper adjusts the layout params for display cutouts before setAttributes applies
        // them.
        if (AppConfig.fullscreen) {
            int sdkInt = Build.VERSION.SDK_INT;
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams lp = window.getAttributes();

            if (sdkInt >= Build.VERSION_CODES.P) {
                NotchHelper.enableNotch(lp);
            }
            window.setAttributes(lp);
        }

        emptyString();
        ignoreArgs("", "");
        // A non-empty value must be a color string Color.parseColor accepts, such as "#RRGGBB".
        // Otherwise parseColor throws and onCreate fails.
        if (!"".equals(AppConfig.statusBarColor)) {
            ViewUtil.setStatusBarColor(this, Color.parseColor(AppConfig.statusBarColor));
        }

        emptyString();
        ignoreArgs("", "");
        if (!"".equals(AppConfig.orientation)) {
            emptyString();
            ignoreArgs("", "");
            // A value equal to the decoded token means portrait. Any other non-empty value means
            // landscape.
            this.setRequestedOrientation(decodeText("").equals(AppConfig.orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        int flags = getIntent().getFlags();
        // When the launch only brought an existing task to the front, this new instance finishes
        // at once, before any view or field is set up.
        if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            emptyString();
            return;
        }

        // The installed flag compares a BookmarkStore entry, or a decoded default when the key is
        // absent, with a decoded token. When web view mode is off, the flag is forced true.
        // Startup permissions are requested only when it is true.
        Hashtable<String, String> prefs = BookmarkStore.entries;
        emptyString();
        ViewConfiguration.getPressedStateDuration();
        String decodeUrlText = StringDecoder.decodeUrlText(decodeText(""));
        String packageName;
        if (prefs.containsKey(decodeUrlText)) {
            packageName = prefs.get(decodeUrlText);
        } else {
            emptyString();
            ignoreArgs("", "");
            packageName = decodeText("");
        }
        emptyString();
        ignoreArgs("", "");

        boolean installed = packageName.equals(decodeText(""));

        if (!AppConfig.useWebView)
            installed = true;

        if (installed)
            requestStartupPermissions();

        // Must come before every findViewById call below.
        setContentView(R.layout.aa);

        View popup = getLayoutInflater().inflate(R.layout.ae, null);
        menuPopup = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches dismiss the popup. Its two entries use navigation codes 3 and 6.
        menuPopup.setOutsideTouchable(true);

        popup.findViewById(R.id.e5).setOnClickListener(new NavigationClickListener(this, 3));
        popup.findViewById(R.id.e6).setOnClickListener(new NavigationClickListener(this, 6));

        // The guard avoids registering twice. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        Intent intent = getIntent();
        if (intent != null) {
            try {
                // A launch without data makes getData null, and the resulting exception is caught
                // by the generic handler, leaving launchUrl null. A data URI that java.net.URL
                // cannot parse is caught as MalformedURLException.
                String url = intent.getData().toString();
                launchUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception ignored) {
            }
        }

        try {
            int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
            if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception ignored) {
        }

        contentGroup = (ViewGroup) findViewById(R.id.d9);
        loadingLayout = (LinearLayout) findViewById(R.id.d8);

        if (!AppConfig.allowScreenshots) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        backNavButton = (ImageButton) findViewById(R.id.cv);
        forwardButton = (ImageButton) findViewById(R.id.cy);
        refreshButton = (ImageButton) findViewById(R.id.cx);
        menuButton = (ImageButton) findViewById(R.id.cz);
        urlEditText = (EditText) findViewById(R.id.dy);
        goButton = (ImageButton) findViewById(R.id.d0);
        iconView = (ImageView) findViewById(R.id.cs);

        findViewById(R.id.e2).setVisibility(AppConfig.showBottomBar ? View.VISIBLE : View.GONE);
        findViewById(R.id.cu).setVisibility(AppConfig.showMenuBar ? View.VISIBLE : View.GONE);

        // Each toolbar control reports to this activity through its own code: back 4, forward 5,
        // go 7, menu 8, refresh 9 and icon 10.
        backNavButton.setOnClickListener(new NavigationClickListener(this, 4));

        forwardButton.setOnClickListener(new NavigationClickListener(this, 5));

        // Pressing Enter in the address bar is handled by EnterKeyListener, while focus and text
        // changes go to adapters with code 1.
        urlEditText.setOnKeyListener(new EnterKeyListener(this));

        goButton.setOnClickListener(new NavigationClickListener(this, 7));

        urlEditText.setOnFocusChangeListener(new FocusChangeAdapter(this, 1));

        urlEditText.addTextChangedListener(new TextWatcherAdapter(this, 1));

        menuButton.setOnClickListener(new NavigationClickListener(this, 8));

        refreshButton.setOnClickListener(new NavigationClickListener(this, 9));

        iconView.setOnClickListener(new NavigationClickListener(this, 10));

        delayedHandler.sendEmptyMessageDelayed(1, 10L);


        // The startup notice cannot be dismissed by back or outside taps. Whether its negative
        // button may close it is decided by CancelClickListener from dialogCancelable, and the
        // positive button opens dialogUrl.
        if (AppConfig.dialogEnabled) {
            String message = AppConfig.dialogMessage;
            String url = AppConfig.dialogUrl;
            boolean cancelable = AppConfig.dialogCancelable;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.b6));
            builder.setMessage(message);
            builder.setCancelable(false);
            String buttonText = getString(R.string.ai);
            CancelClickListener cancelListener = new CancelClickListener(cancelable);
            builder.setNegativeButton(buttonText, cancelListener);
            buttonText = getString(R.string.ak);
            ConfirmClickListener confirmListener = new ConfirmClickListener(this, url);
            builder.setPositiveButton(buttonText, confirmListener);
            final AlertDialog alert = builder.create();
            if (!cancelable)
                alert.setCancelable(false);
            alert.show();
        }

        // Asks for a decoded permission pair when the first is missing. It then starts the
        // PageLoader thread right away, because the permission request is asynchronous and its
        // outcome does not gate the check.
        if (AppConfig.checkEnabled) {
            String url = AppConfig.checkUrl;
            boolean silent = AppConfig.checkSilent;

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                emptyString();
                SystemClock.elapsedRealtime();
                String permission = StringDecoder.decodeUrlText(decodeText(""));

                if (PermissionCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    emptyString();
                    Locale.getDefault();
                    String[] permissions = new String[]{StringDecoder.decodeUrlText(decodeText("")), permission};
                    PermissionCompat.requestPermissions(this, permissions);
                }
            }
            PageLoader checker = new PageLoader(this, url, silent);
            new Thread(checker).start();
        }

        // Leaving this labelled block early, when the expiry dialog is shown, also skips the promo
        // logic at its end.
        expiry:
        if (AppConfig.expiryEnabled) {
            String title = AppConfig.promoTitle;
            String url = AppConfig.promoUrl;
            final int c = NetworkConfig.code;

            SharedPreferences p = getPreferences(MODE_PRIVATE);
            emptyString();
            SystemClock.uptimeMillis();
            String s = StringDecoder.decodeUrlText(decodeText(""));

            emptyString();
            ignoreArgs("", "");
            // Runs only when an expiry date is stored. The text must be something the Date(String)
            // constructor can parse, or that constructor throws.
            if (!p.getString(s, "").equals("")) {
                String expiryText = getPreferences(MODE_PRIVATE).getString(s, "");
                Date userdate = new Date(expiryText);
                Date todaydatetime = new Date();

                int i = userdate.compareTo(todaydatetime); //returns 0 if dates are equal, <0 if userdate is before todaydate, >0 if userdate is after todaydate.

                // A stored date equal to or before now counts as expired. For example, yesterday
                // gives compareTo below 0. Expiry shows a dialog that cannot be cancelled, with
                // one button handled by GeoPermissionListener using the promo title and URL.
                if (i <= 0) {
                    AlertDialog ad = new AlertDialog.Builder(this).create();
                    emptyString();
                    Looper.getMainLooper();
                    String message1 = StringDecoder.decodeUrlText(decodeText(""));

                    ad.setMessage(message1);
                    emptyString();
                    String title1 = StringDecoder.decodeUrlText(decodeText(""));
                    ad.setTitle(title1);

                    ad.setCancelable(false);

                    GeoPermissionListener geoPermissionListener = new GeoPermissionListener(this, title, url);
                    int negative = DialogInterface.BUTTON_NEGATIVE;
                    emptyString();
                    ignoreArgs("", "");

                    String neutralLabel = StringDecoder.decodeUrlText(decodeText(""));

                    ad.setButton(negative, neutralLabel, geoPermissionListener);
                    ad.show();
                    break expiry;
                }
                emptyString();
                Thread.currentThread();
                String prefix = StringDecoder.decodeUrlText(decodeText(""));

                emptyString();
                ignoreArgs("", "");
                DateFormat formatter = new SimpleDateFormat(StringDecoder.decodeUrlText(decodeText("")));
                String expiryValue = getPreferences(MODE_PRIVATE).getString(s, "");
                // When not yet expired, the toast shows a decoded prefix, the stored date in a
                // decoded format, and a decoded suffix.
                String formatted = prefix + formatter.format(new Date(expiryValue));
                emptyString();
                String message = formatted + StringDecoder.decodeUrlText(decodeText(""));

                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }

            SharedPreferences pr = getPreferences(MODE_PRIVATE);
            emptyString();
            Looper.getMainLooper();
            String stateKey = StringDecoder.decodeUrlText(decodeText(""));

            String storedState = pr.getString(stateKey, "");
            emptyString();
            ignoreArgs("", "");
            // If the stored state equals a decoded token, the promo appears only when the saved
            // token differs from AppConfig.deviceToken. Any other state, including none stored,
            // shows it unconditionally.
            if (storedState.equals(decodeText(""))) {
                SharedPreferences tokenPrefs = getPreferences(MODE_PRIVATE);
                emptyString();
                SystemClock.uptimeMillis();
                String tokenKey = StringDecoder.decodeUrlText(decodeText(""));
                String storedToken = tokenPrefs.getString(tokenKey, "");
                String deviceToken = AppConfig.deviceToken(this);

                if (!storedToken.equals(deviceToken)) {
                    AppConfig.showPromo(this, title, url);
                }
            } else {
                AppConfig.showPromo(this, title, url);
            }
        }

        // The content group is visible only in web view mode. loadStartPage hides it again once
        // loading begins.
        contentGroup.setVisibility(AppConfig.useWebView ? View.VISIBLE : View.GONE);
        new EditText(this).setOnTouchListener(new TouchAdapter(1, this));
        titleView = (TextView) findViewById(R.id.dj);
        actionButtonLeft = (Button) findViewById(R.id.dh);
        actionButtonRight = (Button) findViewById(R.id.dk);
        actionButton = (Button) findViewById(R.id.di);
        splashView = findViewById(R.id.d7);

        if (!AppConfig.allowScreenshots) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Without web view mode, onCreate stops here, leaving webView, the frames and hintView
        // null and the listeners below unbound.
        if (!AppConfig.useWebView) {
            emptyString();
            return;
        }

        webView = (WebView) findViewById(R.id.eb);

        overlayFrame = (FrameLayout) findViewById(R.id.dc);

        errorFrame = (FrameLayout) findViewById(R.id.db);

        hintView = (TextView) findViewById(R.id.d3);

        // When not installed and the splash is on, the overlay replaces the hint. Otherwise the
        // overlay is hidden.
        if (!installed && AppConfig.splashEnabled) {
            if (hintView != null)
                hintView.setVisibility(View.GONE);
            if (overlayFrame != null)
                overlayFrame.setVisibility(View.VISIBLE);
        } else {
            if (overlayFrame != null)
                overlayFrame.setVisibility(View.GONE);
            if (AppConfig.splashEnabled) {
                Hashtable<String, String> romOuter = BookmarkStore.entries;
                emptyString();
                Resources.getSystem();
                String isAppropriate = StringDecoder.decodeUrlText(decodeText(""));
                String stopColor;
                if (romOuter.containsKey(isAppropriate)) {
                    stopColor = romOuter.get(isAppropriate);
                } else {
                    emptyString();
                    ignoreArgs("", "");
                    stopColor = decodeText("");
                }

                emptyString();
                // If the stored entry differs from the decoded token, a fresh instance of this
                // activity starts and this one finishes. onCreate still runs to the end
                // afterwards, because finish does not return early.
                if (!stopColor.equals(decodeText(""))) {
                    Intent proxyIntent = new Intent(BrowserActivity.this, BrowserActivity.class);
                    startActivity(proxyIntent);
                    finish();
                }
            }
        }

        findViewById(R.id.e4).setOnClickListener(new NavigationClickListener(this, 11));

        findViewById(R.id.e3).setOnClickListener(new NavigationClickListener(this, 12));

        // Both visibility listeners receive the installed flag: index 0 for the dd view and index
        // 1 for the hint view.
        findViewById(R.id.dd).setOnClickListener(new VisibilityClickListener(this, installed, 0));

        findViewById(R.id.d3).setOnClickListener(new VisibilityClickListener(this, installed, 1));

        findViewById(R.id.df).setOnClickListener(new NavigationClickListener(this, 13));

        findViewById(R.id.dg).setOnClickListener(new NavigationClickListener(this, 14));

        findViewById(R.id.cw).setOnClickListener(new NavigationClickListener(this, 0));

        hintView.setVisibility(View.GONE);

        // Shows the hint per config and starts a mode-0 countdown of 3000 ms with 1000 ms ticks,
        // unless the splash is on and the app is not installed.
        if (!AppConfig.splashEnabled || installed) {
            int visibility = AppConfig.showHintView ? View.VISIBLE : View.GONE;
            hintView.setVisibility(visibility);
            new SecondsCountdownTimer(this, 3000L, 1000L, 0).start();
        }
        emptyString();
    }


    /**
     * Removing every pending message (the null token matches all) stops the delayed handler from
     * touching this destroyed activity. Only the active web view is destroyed.
     */
    @Override
    public final void onDestroy() {
        if (delayedHandler != null) {
            delayedHandler.removeCallbacksAndMessages(null);
        }
        if (currentWebView != null) {
            if (currentWebView instanceof BaseWebView) {
                this.x5WebView.destroy();
            } else {
                systemWebView.destroy();
            }
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        emptyString();
    }


    /**
     * Handles back only while SdkApplication.ready is set. It clears the flag at once, so the
     * orientation and fullscreen restore runs once per set. When there is no history or back
     * navigation is off, super handles the key and onBackPressed follows on release.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && SdkApplication.ready) {
            SdkApplication.ready = false;
            emptyString();
            ignoreArgs("", "");
            if (!"".equals(AppConfig.orientation)) {
                emptyString();
                ignoreArgs("", "");
                this.setRequestedOrientation(decodeText("").equals(AppConfig.orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            applyFullscreen(AppConfig.fullscreen);
            if (AppConfig.backNavigationEnabled) {
                if (currentWebView instanceof BaseWebView) {
                    if (currentWebView != null && this.x5WebView.canGoBack()) {
                        this.x5WebView.goBack();
                        // Build.VERSION.SDK is a numeric string. The buttons refresh only on API
                        // 16 and up.
                        int version = Integer.parseInt(Build.VERSION.SDK);
                        if (version >= Build.VERSION_CODES.JELLY_BEAN) {
                            updateNavButtons();
                        }
                        return true;
                    }
                } else {
                    if (currentWebView != null && systemWebView.canGoBack()) {
                        systemWebView.goBack();
                        int version = Integer.parseInt(Build.VERSION.SDK);
                        if (version >= Build.VERSION_CODES.JELLY_BEAN) {
                            updateNavButtons();
                        }
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Delivered on the main thread. The two codes are checked separately. Code 33221 expects a
     * String in event.data and throws ClassCastException otherwise. Code 332341 starts a mode-1
     * countdown of 1500 ms with 500 ms ticks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(MessageEvent event) {
        int code = event.code;
        if (code == 33221) {
            loadUrl((String) event.data);
        }

        if (event.code == 332341) {
            SecondsCountdownTimer timer = new SecondsCountdownTimer(this, 1500L, 500L, 1);
            timer.start();
        }
        emptyString();
    }


    /**
     * Logs the request code, result code and intent first. It then delivers camera captures (code
     * 11), clears all upload callbacks on cancel, and routes chooser results (code 10000) by web
     * view type. Because cancel clears the callbacks first, a cancelled 10000 result finds them
     * null and returns early below.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        emptyString();
        System.currentTimeMillis();
        StringBuilder sb = new StringBuilder(StringDecoder.decodeUrlText(decodeText(""))).append(requestCode);
        emptyString();
        ignoreArgs("", "");
        sb.append(StringDecoder.decodeUrlText(decodeText(""))).append(resultCode);
        emptyString();
        ignoreArgs("", "");
        String log = sb.append(StringDecoder.decodeUrlText(decodeText(""))).append(intent).toString();
        emptyString();
        ignoreArgs("==", "==");
        Log.e("==", log);

        if (resultCode == RESULT_OK) {
            if (currentWebView instanceof BaseWebView) {
                if (requestCode == 0) {
                } else if (requestCode == 11) {
                    // For the X5 view, the array callback is preferred over the single-Uri one.
                    // Both receive cameraUri.
                    if (uploadMessageArray != null) {
                        Uri[] data = {cameraUri};
                        uploadMessageArray.onReceiveValue(data);
                        uploadMessageArray = null;
                    } else if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(cameraUri);
                        uploadMessage = null;
                    }

                }
            } else {
                if (requestCode == 0) {
                } else if (requestCode == 11) {
                    if (uploadMessageLollipop != null) {
                        Uri[] data = {cameraUri};
                        uploadMessageLollipop.onReceiveValue(data);
                        uploadMessageLollipop = null;
                    }
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            clearFileCallbacks();
        }


        if (requestCode == 10000) {
            if (currentWebView instanceof BaseWebView) {
                if (uploadMessage == null && uploadMessageArray == null) {
                    emptyString();
                    return;
                }
                // The single-Uri X5 callback receives the intent's data on success and null
                // otherwise.
                Uri result = null;
                if (intent != null && resultCode == RESULT_OK) {
                    result = intent.getData();
                }

                if (uploadMessageArray == null) {
                    if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(result);
                        uploadMessage = null;
                    }
                } else {
                    handleFileChooserResult(requestCode, resultCode, intent);
                }
            } else {
                if (uploadMessageLollipop == null) {
                    emptyString();
                    return;
                }
                if (intent != null && resultCode == RESULT_OK) {
                    intent.getData();
                }

                if (uploadMessageLollipop != null) {
                    handleFileChooserResult(requestCode, resultCode, intent);
                }
            }
        }
        emptyString();
    }

    /**
     * Sends null to every pending callback of the active view type, which the web view reads as no
     * selection. It then clears them so none is answered twice.
     */
    public final void clearFileCallbacks() {
        if (currentWebView instanceof BaseWebView) {
            if (uploadMessageArray != null) {
                uploadMessageArray.onReceiveValue(null);
                uploadMessageArray = null;
            }
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
        } else {
            if (uploadMessageLollipop != null) {
                uploadMessageLollipop.onReceiveValue(null);
                uploadMessageLollipop = null;
            }
        }
        emptyString();
    }


    /**
     * Returns true when the URL starts with any of four decoded prefixes, and false otherwise.
     */
    public static boolean isExternalScheme(BrowserActivity activity, String url) {
        emptyString();
        ignoreArgs("", "");
        if (!url.startsWith(StringDecoder.decodeUrlText(decodeText("")))) {
            emptyString();
            ignoreArgs("", "");
            if (!url.startsWith(StringDecoder.decodeUrlText(decodeText("")))) {
                emptyString();
                Executors.defaultThreadFactory();
                if (!url.startsWith(StringDecoder.decodeUrlText(decodeText("")))) {
                    emptyString();
                    if (!url.startsWith(StringDecoder.decodeUrlText(decodeText("")))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }


    public static void launchExternalIntent(BrowserActivity activity, String url) {
        Intent intent;
        try {
            // Parses an intent: URI. It forces the browsable category, clears any component and
            // selector, and strips URI grant flags, so the launched activity is matched only by
            // action, data and category and receives none of this app's URI grants.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            // When nothing resolves, it falls back to one of two decoded actions, chosen by
            // whether the URL contains a decoded marker, with the URL as data.
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                emptyString();
                ignoreArgs("", "");
                if (url.contains(StringDecoder.decodeUrlText(decodeText("")))) {
                    emptyString();
                    intent = new Intent(StringDecoder.decodeUrlText(decodeText("")));
                    intent.setData(Uri.parse(url));
                } else {
                    emptyString();
                    ignoreArgs("", "");
                    intent = new Intent(StringDecoder.decodeUrlText(decodeText("")), Uri.parse(url));
                }
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            emptyString();
            ViewConfiguration.getPressedStateDuration();
            // Any parse or launch failure, such as no matching activity, is logged and the page
            // stays where it is.
            Log.e("==", e.getMessage());
        }
        emptyString();
    }


    /**
     * Loads the new intent's data URL into the active view when the activity is reused. setIntent
     * is not called, so getIntent still returns the original launch intent.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        if (null != intent) {
            if (null != currentWebView) {
                if (null != intent.getData()) {
                    String url = intent.getData().toString();
                    loadUrl(url);
                }
            }
        }
        emptyString();
    }


    @Override
    public final void onPause() {
        super.onPause();
        emptyString();
    }

    @Override
    public final void onResume() {
        super.onResume();
        emptyString();
    }

    /**
     * Has an empty body. Callers' arguments are evaluated and discarded.
     */
    public static void ignoreArgs(String first, String second) {
    }
}
