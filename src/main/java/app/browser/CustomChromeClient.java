/*
 * Connects the X5 web view's browser-chrome callbacks to the shared controller and its hosting
 * activity. Page progress drives the controller's progress animation and the visibility of the
 * progress bar and web view. Fullscreen video is shown by swapping the web view for a view
 * attached to the window's decor view, then put back by onHideCustomView. The customView and
 * customViewCallback fields written in onShowCustomView are the state that onHideCustomView reads
 * and clears later. JavaScript alerts and confirms, geolocation prompts and file choosers are
 * answered through app dialogs instead of the engine's own UI.
 */
package app.browser;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.main.R;
import app.bridge.MessageDialog;
import app.browser2.BrowserActivity;
import app.browser2.SdkApplication;
import app.browser2.StringDecoder;
import app.config.AppConfig;
import org.greenrobot.eventbus.EventBus;
import app.tasks.DispatchTask;
import app.webmenu.MessageEvent;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public final class CustomChromeClient extends WebChromeClient {
    /**
     * Every callback reads and writes shared state through this controller: context, webView,
     * progressBar, customView, loadingView and progress.
     */
    public final WebViewController controller;

    public CustomChromeClient(WebViewController controller) {
        super();
        this.controller = controller;
        new ArrayList<>();
        blank();
    }

    public static String blank() {
        return "";
    }

    /**
     * Base64-decodes the input, splits the text and keeps the second segment, then restores
     * escaped single quotes. On any failure, such as bad Base64 or too few segments, it returns
     * the input unchanged.
     */
    public static String decodeBase64Text(String encoded) {
        String payload;
        try {
            Thread.currentThread();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            System.nanoTime();
            String decoded = new String(bytes);
            blank();
            ignore("", "");
            String[] parts = decoded.split("");
            SystemClock.elapsedRealtime();
            payload = parts[1];
        } catch (Exception e) {
            blank();
            return encoded;
        }

        Looper.getMainLooper();
        blank();
        ignore("\\'", "\\'");
        blank();
        Parcel.obtain();
        String unescaped = payload.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        blank();
        Parcel.obtain();
        blank();
        ignore("\n", "\n");
        String withNewlines = unescaped.replace("", "\n");
        Locale.getDefault();
        blank();
        ignore("", "");
        blank();
        ignore("", "");
        String result = withNewlines.replace("", "");
        Thread.yield();
        blank();
        return result;
    }

    public static void ignore(String first, String second) {
    }

    /**
     * Inflates the loading view once and caches it on the controller, so later calls return the
     * same view instead of inflating a new one.
     */
    @Override
    public final View getVideoLoadingProgressView() {
        if (controller.loadingView == null) {
            controller.loadingView = LayoutInflater.from(controller.context).inflate(R.layout.ag, null);
        }

        View loadingView = controller.loadingView;
        blank();
        return loadingView;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMessage) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMessage);
    }

    /**
     * Asks the user through an app dialog before granting a page location access. The message is a
     * prefix, the current page's host, and a suffix.
     */
    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        blank();
        ignore("", "");
        String prefix = StringDecoder.decodeUrlText(decodeBase64Text(""));

        try {
            MessageDialog dialog = new MessageDialog(controller.context);
            dialog.title = controller.context.getString(R.string.au);
            // new URL throws when the current URL is null or malformed, so the catch below skips
            // the whole prompt and the callback is never invoked.
            StringBuilder builder = new StringBuilder(prefix).append(new URL(controller.webView.getUrl()).getHost());
            blank();
            ignore("", "");
            dialog.message = builder.append(StringDecoder.decodeUrlText(decodeBase64Text(""))).toString();
            blank();
            SystemClock.elapsedRealtime();
            String allowText = StringDecoder.decodeUrlText(decodeBase64Text(""));
            // The allow button gets both the engine callback and the requesting origin, so the
            // grant is recorded for that origin.
            GeoPermissionListener allowListener = new GeoPermissionListener(this, callback, origin);
            dialog.rightButtonText = allowText;
            dialog.rightClickListener = allowListener;
            blank();
            ignore("", "");
            String cancelText = StringDecoder.decodeUrlText(decodeBase64Text(""));
            GeoCancelListener cancelListener = new GeoCancelListener(0, this);
            dialog.leftButtonText = cancelText;
            dialog.leftClickListener = cancelListener;
            dialog.show();
        } catch (Exception e) {
            // No prompt is shown when the page URL cannot be parsed
        }

        blank();
    }

    /**
     * Leaves fullscreen video by reversing onShowCustomView. It does nothing when the custom view
     * is locked, or when no custom view is showing.
     */
    @Override
    public final void onHideCustomView() {
        if (!AppConfig.customViewLocked) {
            if (controller.customView == null) {
                blank();
                return;
            }

            Context context = controller.context;
            Activity activity = (Activity) context;
            String orientation = AppConfig.orientation;
            blank();
            Parcel.obtain();
            // The orientation is landscape only when the configured value matches the decoded
            // constant; any other value gives portrait.
            activity.setRequestedOrientation(!orientation.equals(decodeBase64Text("")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            controller.customView.setVisibility(View.GONE);
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(controller.customView);
            // Clearing the field before the callback means a repeated hide call returns early at
            // the null check above.
            controller.customView = null;
            controller.customViewCallback.onCustomViewHidden();
            controller.webView.setVisibility(View.VISIBLE);
            // Reapplies the user's configured fullscreen setting, which onShowCustomView overrode
            // with true.
            if (context instanceof BrowserActivity) {
                ((BrowserActivity) context).applyFullscreen(AppConfig.fullscreen);
            }
        }

        blank();
    }

    /**
     * Returning true tells the engine the app owns the dialog, so the page stays blocked until a
     * listener resolves the result.
     */
    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        try {
            Context context = controller.context;
            MessageDialog dialog = new MessageDialog(context);
            dialog.title = context.getString(R.string.au);
            dialog.message = message;
            String positiveText = context.getString(R.string.ak);
            // Listener codes 1 and 0 select which JsResult action each button performs;
            // onJsConfirm uses 3 and 2.
            JsResultListener positiveListener = new JsResultListener(result, 1);
            dialog.rightButtonText = positiveText;
            dialog.rightClickListener = positiveListener;
            String negativeText = context.getString(R.string.ai);
            JsResultListener negativeListener = new JsResultListener(result, 0);
            dialog.leftButtonText = negativeText;
            dialog.leftClickListener = negativeListener;
            dialog.show();
        } catch (Exception e) {
            // If building or showing the dialog fails, the result is cancelled so the page's
            // script is not left waiting.
            result.cancel();
        }

        return true;
    }

    /**
     * Unlike onJsAlert, this has no try/catch, so a failure here propagates and the result is left
     * unresolved.
     */
    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        MessageDialog dialog = new MessageDialog(controller.context);
        Context context = controller.context;
        dialog.title = context.getString(R.string.av);
        dialog.message = message;
        String positiveText = context.getString(R.string.ak);
        JsResultListener positiveListener = new JsResultListener(result, 3);
        dialog.rightButtonText = positiveText;
        dialog.rightClickListener = positiveListener;
        String negativeText = context.getString(R.string.ai);
        JsResultListener negativeListener = new JsResultListener(result, 2);
        dialog.leftButtonText = negativeText;
        dialog.leftClickListener = negativeListener;
        dialog.show();
        return true;
    }

    /**
     * The engine may call this off the main thread, so the request is handed to DispatchTask (code
     * 11) on the UI thread.
     */
    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        ((Activity) this.controller.context).runOnUiThread(new DispatchTask(this, 11, request));
        blank();
    }

    /**
     * Works from thresholds on the engine's progress and on the controller's own progress value.
     * For example, with controller.progress 97 and newProgress 50, the bar animates from 97 to 100
     * over 100 ms and is hidden, and the web view is shown. With newProgress 45, the bar hides but
     * the web view stays hidden until 60.
     */
    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        int progress = controller.progress;
        if (progress >= 95 && newProgress >= 40) {
            controller.animateProgress(progress, 100, 100);
        }

        if (newProgress >= 40 && controller.progressBar.getVisibility() == View.VISIBLE) {
            controller.progressBar.setVisibility(View.GONE);
        }

        if (newProgress >= 60 && controller.webView.getVisibility() != View.VISIBLE) {
            controller.webView.setVisibility(View.VISIBLE);
        }

        super.onProgressChanged(view, newProgress);
        blank();
    }

    @Override
    public final void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        blank();
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        BrowserActivity activity = this.controller.activity;
        // Title updates are dropped while the controller has no activity.
        if (activity != null) {
            activity.setPageTitle(title);
        }
        blank();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        blank();
    }

    /**
     * Enters fullscreen for a page's video or other custom view. It broadcasts a MessageEvent,
     * sets the two SdkApplication flags and switches the activity to fullscreen before deciding
     * whether to show the view.
     */
    @Override
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        MessageEvent event = new MessageEvent(332341);
        EventBus.getDefault().post(event);
        SdkApplication.enabled = true;
        SdkApplication.ready = true;
        Context context = controller.context;
        if (context instanceof BrowserActivity) {
            ((BrowserActivity) context).applyFullscreen(true);
        }

        // While locked, the view is refused at once through the callback, but the fullscreen
        // switch above has already happened.
        if (AppConfig.customViewLocked) {
            callback.onCustomViewHidden();
        } else {
            controller.webView.setVisibility(View.GONE);
            // Only one custom view is kept. A second one is refused through its callback, and the
            // early return skips the popup step below.
            if (controller.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                blank();
                return;
            }

            // A View can have only one parent, so it is detached first; otherwise addView would
            // throw.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            controller.customView = view;
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(controller.customView, params);
            // Stored so that onHideCustomView can tell the engine the view was removed.
            controller.customViewCallback = callback;
        }

        if (AppConfig.popupEnabled) {
            BrowserActivity activity = (BrowserActivity) context;
            PopupWindow popup = activity.menuPopup;
            popup.showAsDropDown(activity.findViewById(R.id.dm));
            // Shows the menu popup under the anchor view and starts a task that holds the popup,
            // presumably to dismiss it later.
            new PopupDismissTask(popup).start();
        }

        super.onShowCustomView(view, callback);
        blank();
    }

    /**
     * The callback is parked on the activity, which must deliver the chosen files to it after the
     * options dialog. Returning true promises the engine that this will happen.
     */
    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback callback, WebChromeClient.FileChooserParams params) {
        Context context = this.controller.context;
        ((BrowserActivity) context).uploadMessageArray = callback;
        ((BrowserActivity) context).showOptionsDialog();
        return true;
    }

    /**
     * This is the single-value chooser path. It stores the callback in uploadMessage rather than
     * uploadMessageArray, so the activity answers whichever field was set.
     */
    @Override
    public final void openFileChooser(ValueCallback callback, String acceptType, String capture) {
        Context context = this.controller.context;
        ((BrowserActivity) context).uploadMessage = callback;
        ((BrowserActivity) context).showOptionsDialog();
        blank();
    }

}
