/*
 * Drives the main screen started through the inherited start() and checks its controls, back
 * handling, exit dialog, menu popup, error and share buttons, link routing, page-finish scripts,
 * progress animation and stored text zoom. Each test sets AppConfig switches before start(), acts
 * on the activity's views and reads results from Robolectric shadows. These are the last URL the
 * web view loaded, started intents, toasts and dialogs. Helpers click by id, send back as a
 * down/up pair and register a fake other app with the package manager.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.bridge.MessageDialog;
import app.browser.WebChromeHandler;
import app.browser2.BrowserActivity;
import app.camera.activity.CameraActivity;
import app.config.AppConfig;
import app.main.R;
import app.webmenu.ConfigHelper;

// The main screen's controls, link routing, page scripts and text zoom, from the launcher start.
public class MainScreenTest extends AppTest {
    /**
     * Only recorded by the shadow web view, never fetched.
     */
    static final String PAGE = "http://localhost:8080/page";

    // Records every script a web view evaluates (the framework shadow keeps only the last).
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * Static, so it outlives each shadow instance and is shared across tests in the JVM, which
         * is why the test clears it after start().
         */
        static final List<String> scripts = new ArrayList<>();

        /**
         * Appends and then delegates, so the base shadow's own record of the last script keeps
         * working.
         */
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    @Before
    public void outsideBackWindow() {
        // Needed before every test because the field is static and keeps whatever time an earlier
        // test's back press stored.
        BrowserActivity.lastBackPressTime = 0; // a press inside the window would call System.exit
    }

    @Test
    public void typedUrlLoadsWithEnterAndWithGo() {
        // AppConfig is static state read while the activity is built, so the engine choice must be
        // set before start().
        AppConfig.x5WebView = true;
        start();
        activity.urlEditText.setText(PAGE);
        // Only ACTION_DOWN of ENTER is sent, and the test expects that alone to load the typed
        // text.
        activity.urlEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(PAGE, last());
        activity.urlEditText.setText(PAGE + "2");
        // The appended 2 makes the URL differ from the first, so last() proves go loaded again
        // rather than showing the earlier value.
        activity.goButton.performClick();
        assertEquals(PAGE + "2", last());
    }

    @Test
    public void focusSelectsTheAddressAndGoShowsOnlyWithText() {
        start();
        EditText bar = activity.urlEditText;
        bar.setText("");
        // Empty text removes go from layout altogether (GONE, not INVISIBLE).
        assertEquals(View.GONE, activity.goButton.getVisibility());
        bar.setText(PAGE);
        assertEquals(View.VISIBLE, activity.goButton.getVisibility());
        // Focus selects the whole address: from 0 to PAGE.length(), which is 26.
        bar.requestFocus();
        assertEquals(0, bar.getSelectionStart());
        assertEquals(PAGE.length(), bar.getSelectionEnd());
    }

    @Test
    public void navButtonsFollowHistoryAndHardwareBackGoesBack() {
        AppConfig.x5WebView = true;
        start();
        finishPage();
        // With no history yet, both arrows are dimmed to 120 of 255.
        assertAlpha(120, 120);
        ShadowWebView page = shadowOf(web());
        // Two entries leave the shadow at the second one, so back is possible and forward is not,
        // giving 255 and 120 after the next finish.
        page.pushEntryToHistory(PAGE);
        page.pushEntryToHistory(PAGE + "2");
        finishPage();
        assertAlpha(255, 120);
        // Going back reaches the first entry and swaps the alphas; forward then swaps them again.
        activity.backNavButton.performClick();
        assertAlpha(120, 255);
        activity.forwardButton.performClick();
        assertAlpha(255, 120);
        activity.refreshButton.performClick();
        assertEquals(1, page.getReloadInvocations());
        // The back button made the first goBack and this press makes the second; because history
        // allowed it, no exit toast appears.
        pressBack();
        assertEquals(2, page.getGoBackInvocations());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void backWithoutHistoryToastsAndToastsAgainOnceTheTwoSecondsPassed() {
        start();
        // Without history the first press stores the time and shows the b3 toast instead of
        // leaving.
        pressBack();
        assertEquals(activity.getString(R.string.b3), ShadowToast.getTextOfLatestToast());
        assertTrue(System.currentTimeMillis() - BrowserActivity.lastBackPressTime < 2000);
        // Moving the stored time 2001 ms back puts the next press outside the two-second window,
        // so it toasts again rather than exiting.
        BrowserActivity.lastBackPressTime = System.currentTimeMillis() - 2001;
        pressBack();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitDialogLeftButtonExitsRightButtonStays() {
        AppConfig.showExitDialog = true;
        start();
        pressBack();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MessageDialog && dialog.isShowing());
        // right_button only dismisses, while left_button in the second dialog finishes the
        // activity, and neither toasts.
        dialog.findViewById(R.id.right_button).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        pressBack();
        // The latest dialog is now the one this second press opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.left_button).performClick();
        assertTrue(activity.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void menuPopupOpensScannerAndExitConfirmation() {
        start();
        activity.menuButton.performClick();
        assertTrue(activity.menuPopup.isShowing());
        // Per the assertions, e5 closes the popup and starts the camera screen, and e6 closes it
        // and gives the same toast as a back press without history.
        activity.menuPopup.getContentView().findViewById(R.id.e5).performClick();
        assertFalse(activity.menuPopup.isShowing());
        assertStarted(CameraActivity.class);
        activity.menuButton.performClick();
        activity.menuPopup.getContentView().findViewById(R.id.e6).performClick();
        assertFalse(activity.menuPopup.isShowing());
        assertEquals(activity.getString(R.string.b3), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeClearRetryShareOtherAppAndScanButtons() {
        start();
        ShadowWebView page = shadowOf(web());
        // Taken right after startup, before anything else loads, so it is the home URL.
        String home = last();
        activity.loadUrl(PAGE);
        click(R.id.df);
        assertTrue(page.wasClearCacheCalled());
        // With no network in Robolectric, the load failure is reported by hand through the
        // installed client.
        shadowOf(web()).getWebViewClient().onReceivedError(web(), WebViewClient.ERROR_HOST_LOOKUP, "", PAGE);
        assertEquals(View.VISIBLE, activity.errorFrame.getVisibility());
        click(R.id.e3);
        assertEquals(View.GONE, activity.errorFrame.getVisibility());
        // The test expects two reloads by this point, one of them from e3.
        assertEquals(2, page.getReloadInvocations());
        // Share and open-in-other-app must send PAGE, the page the error was reported for.
        assertShared(PAGE);
        click(R.id.cw);
        // cw is expected to load the home URL again.
        assertEquals(home, last());
        click(R.id.cs);
        assertStarted(CameraActivity.class);
    }

    @Test
    public void x5LoadErrorShowsRetryAndShareSendsTheShownPage() {
        AppConfig.x5WebView = true;
        start();
        // Loads through the X5 wrapper rather than activity.loadUrl, and the share afterwards must
        // still carry this URL.
        activity.x5WebView.loadUrl(PAGE);
        shadowOf(web()).getWebViewClient().onReceivedError(web(), WebViewClient.ERROR_HOST_LOOKUP, "", PAGE);
        assertEquals(View.VISIBLE, activity.errorFrame.getVisibility());
        click(R.id.e3);
        assertEquals(View.GONE, activity.errorFrame.getVisibility());
        assertShared(PAGE);
    }

    @Test
    public void panelLoadsItsUrlAndItsButtonsCloseIt() {
        start();
        String home = last();
        // bindPanel shows splashView and loads the URL given; di then closes it and keeps that
        // page, while dk closes it and loads home again.
        ConfigHelper.bindPanel(activity, PAGE);
        assertEquals(View.VISIBLE, activity.splashView.getVisibility());
        assertEquals(PAGE, last());
        click(R.id.di);
        assertEquals(View.GONE, activity.splashView.getVisibility());
        assertEquals(PAGE, last());
        ConfigHelper.bindPanel(activity, PAGE);
        click(R.id.dk);
        assertEquals(View.GONE, activity.splashView.getVisibility());
        assertEquals(home, last());
    }

    @Test
    public void logoAndHintCloseTheOverlayAndLoadHomeEvenWhenLocked() {
        AppConfig.overlayLocked = true; // the blank names make the app count as installed, which forces them through
        start();
        String home = last();
        // Each pass shows the overlay again and moves away from home first, so loading home again
        // can be seen.
        for (int id : new int[]{R.id.dd, R.id.d3}) {
            activity.overlayFrame.setVisibility(View.VISIBLE);
            activity.loadUrl(PAGE);
            click(id);
            assertEquals(View.GONE, activity.overlayFrame.getVisibility());
            assertEquals(home, last());
        }
    }

    @Test
    public void linksOutsideThePatternsOpenInAnotherApp() {
        // Patterns are comma-separated host or host:port strings; the uppercase LOCALHOST below
        // shows that matching ignores case.
        AppConfig.internalUrlPatterns = "example.test,localhost:8080";
        start();
        registerOtherApp();
        WebViewClient client = shadowOf(web()).getWebViewClient();
        // false leaves the link in the web view, and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(web(), "http://LOCALHOST:8080/a"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // true means the app took the link and started the registered app with it as data.
        assertTrue(client.shouldOverrideUrlLoading(web(), "https://other.test/x"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://other.test/x"), started.getData());
        assertEquals(new ComponentName("other.app", "other.app.Main"), started.getComponent());
    }

    @Test
    public void x5ClientKeepsEveryLinkWhenTheListIsBlank() {
        AppConfig.x5WebView = true;
        start();
        registerOtherApp();
        WebViewClient client = shadowOf(web()).getWebViewClient(); // tbssdk's adapter onto the app's client
        // With the pattern list unset, the X5 client keeps every link; the pattern set afterwards
        // takes effect on the same client, so the list is read on each call.
        assertFalse(client.shouldOverrideUrlLoading(web(), "https://other.test/x"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        AppConfig.internalUrlPatterns = "localhost";
        assertTrue(client.shouldOverrideUrlLoading(web(), "https://other.test/x"));
        assertEquals(Uri.parse("https://other.test/x"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void nonWebSchemeLaunchesItsIntentOrTheUrlWhenNothingHandlesIt() {
        start();
        // An intent: URI with the zxing scheme, for which no app is registered at first.
        String url = "intent://scan/#Intent;scheme=zxing;action=android.intent.action.VIEW;end";
        BrowserActivity.launchExternalIntent(activity, url);
        Intent fallback = shadowOf(activity).getNextStartedActivity();
        assertEquals("", fallback.getAction());
        // With nothing to handle the parsed intent, the fallback carries the whole original URL as
        // its data.
        assertEquals(Uri.parse(url), fallback.getData());
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("zxing");
        ComponentName scanner = new ComponentName("other.app", "other.app.Scan");
        // A BROWSABLE VIEW filter for zxing lets the parsed intent resolve.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(scanner, filter);
        BrowserActivity.launchExternalIntent(activity, url);
        Intent parsed = shadowOf(activity).getNextStartedActivity();
        // The parsed intent has the intent: form turned back into a zxing URI, keeps BROWSABLE and
        // has no explicit component, so the system picks the handler.
        assertEquals(Uri.parse("zxing://scan/"), parsed.getData());
        assertTrue(parsed.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(parsed.getComponent());
    }

    @Test
    @Config(shadows = ScriptLog.class)
    public void pageFinishedRunsScriptsUpdatesButtonsAndTitleShows() {
        AppConfig.x5WebView = true;
        AppConfig.pageScript = "window.x=1";
        start();
        // Scripts evaluated during start() are dropped so only those from this finish are
        // compared.
        ScriptLog.scripts.clear();
        shadowOf(web()).pushEntryToHistory(PAGE);
        shadowOf(web()).pushEntryToHistory(PAGE + "2");
        finishPage();
        // The configured page script runs first, followed by two more evaluations the app makes on
        // finish.
        assertEquals(Arrays.asList("window.x=1", "", ""), ScriptLog.scripts);
        assertAlpha(255, 120);
        shadowOf(web()).getWebChromeClient().onReceivedTitle(web(), "Title");
        assertEquals("Title", activity.titleView.getText().toString());
    }

    @Test
    public void progressFromNinetyFiveAnimatesToFull() {
        start();
        WebChromeHandler chrome = (WebChromeHandler) shadowOf(web()).getWebChromeClient();
        chrome.state.progress = 95; // the page stands at 95 (in the app only the replaced mode-1 client starts 0 -> 95)
        chrome.onProgressChanged(web(), 100);
        // The bar does not jump to 100 at once; it still shows 95 until the animation runs.
        assertEquals(95, activity.progressBar.getProgress());
        // 200 ms of looper time lets the animation reach 100 and hide the bar.
        idle(200);
        assertEquals(100, chrome.state.progress);
        assertEquals(100, activity.progressBar.getProgress());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void storedTextZoomIsApplied() {
        AppConfig.x5WebView = true;
        // Stored before start() so the activity reads it while setting up the web view.
        zoom().edit().putInt("", 50).commit();
        start();
        assertEquals(50, web().getSettings().getTextZoom());
    }

    @Test
    public void storedZoomUnder50IsResetTo100AndStored() {
        // 49 is just under the lowest value kept, 50, so the app applies 100 and writes 100 back.
        zoom().edit().putInt("", 49).commit();
        start();
        assertEquals(100, web().getSettings().getTextZoom());
        assertEquals(100, zoom().getInt("", 0));
    }

    /**
     * The same preferences the app reads the zoom from, per the two zoom tests.
     */
    private static SharedPreferences zoom() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("", 4);
    }

    private String last() {
        return shadowOf(web()).getLastLoadedUrl();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void pressBack() {
        // Sent as a down/up pair, like a real key press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    // Share and Open in another app both send the page the web view shows.
    private void assertShared(String url) {
        click(R.id.dg);
        Intent share = shadowOf(activity).getNextStartedActivity();
        // Share wraps an intent in a chooser, and the page URL is that inner intent's EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(url, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // Registered before e4 so the app's query for another app finds one to start.
        registerOtherApp();
        click(R.id.e4);
        assertEquals(Uri.parse(url), shadowOf(activity).getNextStartedActivity().getData());
    }

    private void assertAlpha(int back, int forward) {
        // Alpha runs from 0 to 255; in these tests 120 means dimmed and 255 usable.
        assertEquals(back, activity.backNavButton.getImageAlpha());
        assertEquals(forward, activity.forwardButton.getImageAlpha());
    }

    private void assertStarted(Class<?> screen) {
        // Compares the class name only.
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // An installed app that answers openWithMatchingApp's query (blank action and category).
    private void registerOtherApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "other.app";
        // The resolve entry is keyed on an intent with the same action and category the app
        // queries with, so that query returns other.app.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("").addCategory(""), info);
    }
}
