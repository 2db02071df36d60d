/*
 * Calls each web view's chrome client directly with JS alerts, confirms, geolocation prompts,
 * permission requests and custom views, then checks the dialog or window state the activity
 * produces. press() checks the showing dialog's title and message before clicking left_button or
 * right_button. outcome() reads how a JsResult was settled. The log builder records every callback
 * the app makes, so one string comparison checks both order and content.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.browser.CustomChromeClient;
import app.browser.WebChromeHandler;
import app.config.AppConfig;
import app.main.R;

// Page dialogs, geolocation, permission requests and fullscreen video, through the chrome
// client each web view has installed (for X5: tbssdk's adapter on the inner system WebView).
public class PageServicesTest extends AppTest {
    /**
     * JUnit makes a new test object for each test, so entries never carry over between tests.
     */
    private final StringBuilder log = new StringBuilder();

    private WebChromeClient chrome() {
        return shadowOf(web()).getWebChromeClient();
    }

    // How the page's JS result was settled: Robolectric's JsResult records cancel, confirm sets the result.
    private static String outcome(JsResult result) {
        // open means neither cancel nor confirm was called.
        return shadowOf(result).wasCancelled() ? "cancel" : result.getResult() ? "confirm" : "open";
    }

    // The dialog on screen: checks title and message, then presses one of its two buttons.
    private void press(int button, int title, String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(title), dialog.getWindow().getAttributes().accessibilityTitle.toString());
        assertEquals(message, ((TextView) dialog.findViewById(R.id.message_text)).getText().toString());
        dialog.findViewById(button).performClick();
        // Both buttons must dismiss the dialog, whatever they do to the page.
        assertFalse(dialog.isShowing());
    }

    // The alert's MessageDialog has no HTML message and still shows.
    @Test
    public void alertOpensMessageDialogWhoseOkConfirmsThePage() {
        start();
        assertTrue(chrome() instanceof WebChromeHandler);
        // The listener does nothing; the shadow records how the result was settled.
        JsResult result = new JsResult(r -> { });
        // true tells the engine the app shows the alert itself.
        assertTrue(chrome().onJsAlert(web(), AppConfig.homeUrl, "hello", result));
        // In these dialogs right_button confirms and left_button cancels.
        press(R.id.right_button, R.string.au, "hello");
        assertEquals("confirm", outcome(result));
    }

    @Test
    public void x5ConfirmOpensMessageDialogWhoseCloseCancelsThePage() {
        AppConfig.x5WebView = true;
        start();
        // The wrapper reports CustomChromeClient, while chrome() reaches the adapter on the inner
        // view, so both layers are used.
        assertTrue(activity.x5WebView.getWebChromeClient() instanceof CustomChromeClient);
        JsResult confirm = new JsResult(r -> { });
        assertTrue(chrome().onJsConfirm(web(), AppConfig.homeUrl, "sure?", confirm));
        press(R.id.left_button, R.string.av, "sure?");
        JsResult alert = new JsResult(r -> { });
        chrome().onJsAlert(web(), AppConfig.homeUrl, "x5", alert);
        press(R.id.right_button, R.string.au, "x5");
        assertEquals("cancel confirm", outcome(confirm) + " " + outcome(alert));
    }

    @Test
    public void alertCloseCancelsAndConfirmOkConfirms() {
        start();
        JsResult alert = new JsResult(r -> { });
        chrome().onJsAlert(web(), AppConfig.homeUrl, "a", alert);
        press(R.id.left_button, R.string.au, "a");
        JsResult confirm = new JsResult(r -> { });
        chrome().onJsConfirm(web(), AppConfig.homeUrl, "c", confirm);
        press(R.id.right_button, R.string.av, "c");
        assertEquals("cancel confirm", outcome(alert) + " " + outcome(confirm));
    }

    // The prompt names the host of the X5 view's page; OK allows and remembers, Close only closes.
    @Test
    public void x5GeolocationPromptAllowsOnOkAndOnlyClosesOnClose() {
        AppConfig.x5WebView = true;
        start();
        String origin = "http://localhost/";
        chrome().onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> log.append(o + allow + retain + ";"));
        // Nothing is answered before a button is pressed.
        assertEquals("", log.toString());
        // The message is only the host, localhost, not the whole origin.
        press(R.id.right_button, R.string.au, "localhost");
        // OK answers with allow and retain both true.
        assertEquals(origin + "truetrue;", log.toString());
        chrome().onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> log.append("answered;"));
        // Close answers nothing, so the second callback never appends and the log is unchanged.
        press(R.id.left_button, R.string.au, "localhost");
        assertEquals(origin + "truetrue;", log.toString());
    }

    // A page asking for camera and microphone, as the web engine hands the request over.
    private PermissionRequest request() {
        return new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(AppConfig.homeUrl); }
            // Video then audio, so the grant string also shows that order is kept.
            public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
            public void grant(String[] resources) { log.append("grant " + Arrays.toString(resources)); }
            public void deny() { log.append("deny"); }
        };
    }

    // The hidden permission names are blank, so every resource maps to "" and the request is granted
    // without a runtime-permission check.
    @Test
    public void pagePermissionRequestIsGrantedWithItsResources() {
        start();
        chrome().onPermissionRequest(request());
        // grant receives the same resources in the same order, and deny is never called.
        assertEquals("grant [" + PermissionRequest.RESOURCE_VIDEO_CAPTURE + ", " + PermissionRequest.RESOURCE_AUDIO_CAPTURE + "]", log.toString());
    }

    @Test
    public void x5PagePermissionRequestIsGrantedWithItsResources() {
        AppConfig.x5WebView = true;
        start();
        chrome().onPermissionRequest(request());
        assertEquals("grant [" + PermissionRequest.RESOURCE_VIDEO_CAPTURE + ", " + PermissionRequest.RESOURCE_AUDIO_CAPTURE + "]", log.toString());
    }

    private boolean fullscreen() {
        // Only the FLAG_FULLSCREEN bit counts; other window flags are ignored.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    // Waits for PopupDismissTask's thread to post the dismissal, then runs the main looper past it.
    private void awaitPopupDismissed() throws InterruptedException {
        // Up to 200 rounds, each moving the looper 3 s of fake time forward, about 2 s of wall
        // time at most.
        for (int i = 0; i < 200 && activity.menuPopup.isShowing(); i++) {
            Thread.sleep(10);
            idle(3000);
        }
        assertFalse(activity.menuPopup.isShowing());
    }

    @Test
    public void fullscreenVideoShowsCustomViewTurnsLandscapeShowsPopupAndRestoresOnHide() throws Exception {
        AppConfig.popupEnabled = true;
        start();
        View video = new View(activity);
        // The video is attached to the decor view; the web view goes GONE, the window fullscreen
        // and, with popupEnabled, the menu popup shows.
        chrome().onShowCustomView(video, () -> log.append("hidden;"));
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, web().getVisibility());
        assertTrue(fullscreen());
        assertTrue(activity.menuPopup.isShowing());
        // The landscape switch is delayed, and 1600 ms of looper time passes it.
        idle(1600);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        awaitPopupDismissed();

        // Hiding detaches the video, shows the web view, clears fullscreen, returns to portrait
        // and runs the engine's callback once.
        chrome().onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, web().getVisibility());
        assertFalse(fullscreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("hidden;", log.toString());
    }

    @Test
    public void x5FullscreenVideoShowsCustomViewAndRestoresFullscreenSettingOnHide() {
        AppConfig.x5WebView = true;
        // With fullscreen configured, hiding the video leaves the window fullscreen instead of
        // clearing the flag.
        AppConfig.fullscreen = true;
        start();
        View video = new View(activity);
        chrome().onShowCustomView(video, () -> log.append("hidden;"));
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, activity.x5WebView.getVisibility());
        idle(1600);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        chrome().onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, activity.x5WebView.getVisibility());
        assertTrue(fullscreen());
        assertEquals("hidden;", log.toString());
    }

    @Test
    public void lockedCustomViewIsRefusedAtOnceAndNothingIsAdded() {
        // When locked, the callback runs at once and the view is never attached.
        AppConfig.customViewLocked = true;
        start();
        View video = new View(activity);
        chrome().onShowCustomView(video, () -> log.append("hidden;"));
        assertEquals("hidden;", log.toString());
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, web().getVisibility());
        // Hiding afterwards does not run the callback again, since nothing was shown.
        chrome().onHideCustomView();
        assertEquals("hidden;", log.toString());
    }
}
