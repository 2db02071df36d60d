/*
 * Checks the startup notice, update check, expiry and promo dialogs and the permission request
 * against a local HTTP server started for each test. The server answers /update with the URL of
 * /new, /missing with 404 and every other path with an empty 200, and it counts requests. That
 * lets tests wait on the update check's thread through served or through UI state. Tests set
 * AppConfig before the inherited start(), poll with await while idling the main looper, and use
 * restart() to run the app a second time.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.umeng.commonsdk.UMConfigure;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.browser2.BrowserActivity;
import app.config.AppConfig;
import app.main.R;

// The notice dialog, the update check, the expiry/promo check and the startup permissions.
public class NoticesTest extends AppTest {
    private HttpServer server;
    private final AtomicInteger served = new AtomicInteger();

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port; url() reads it back, so tests never depend on a
        // fixed port.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/update") ? url("/new").getBytes() : new byte[0];
            // A length of -1 tells HttpServer there is no body.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Counted after close, so served only rises once the response has been sent.
            served.incrementAndGet();
        });
        server.start();
        // The notice and promo targets point at this server so their loaded URLs can be compared
        // with url().
        AppConfig.dialogUrl = url("/notice");
        AppConfig.promoUrl = url("/promo");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    private String loaded() {
        return shadowOf(web()).getLastLoadedUrl();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms sleep and 10 ms idle, about 5 s of wall time; it returns
        // without failing, so callers assert afterwards.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // Sleeping gives the background thread real time, and idling runs what it posted to
            // the main looper.
            Thread.sleep(10);
            idle(10);
        }
    }

    // Starts once more in the same test (a second run of the app).
    private void restart() {
        // The first activity is unregistered so only the new one gets EventBus events, and toasts
        // are reset so counts cover the second run alone.
        EventBus.getDefault().unregister(activity);
        ShadowToast.reset();
        start();
    }

    private static void storeExpiry(String date) {
        // Stored in preferences named after BrowserActivity, where the expiry check reads it at
        // start.
        RuntimeEnvironment.getApplication().getSharedPreferences(BrowserActivity.class.getName(), Context.MODE_PRIVATE)
                .edit().putString("", date).commit();
    }

    @Test
    public void noticeConfirmOpensDialogUrl() {
        AppConfig.dialogEnabled = true;
        AppConfig.dialogMessage = "Read me";
        start();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals("Read me", shadowOf(notice).getMessage().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before the loaded URL is read.
        idle(100);
        assertEquals(url("/notice"), loaded());
        assertFalse(notice.isShowing());
    }

    @Test
    public void noticeCancelDismissesWhenCancelableElseEndsTheProcess() {
        AppConfig.dialogEnabled = true;
        start();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(notice.isShowing());
        // A cancelable notice's negative button only dismisses and leaves the process alive.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // Turned off before the restart, so the second notice is built non-cancelable and its
        // negative button kills the process.
        AppConfig.dialogCancelable = false;
        restart();
        notice = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(notice).isCancelable());
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void updateCheckShowsThePanelThatOpensTheFoundUrl() throws Exception {
        AppConfig.checkEnabled = true;
        AppConfig.checkUrl = url("/update");
        start();
        // The update answer arrives on another thread, so the test waits for the panel to become
        // visible.
        await(() -> activity.splashView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.splashView.getVisibility());
        // This button loads the URL the server gave for /update, that is url("/new").
        activity.actionButtonLeft.performClick();
        assertEquals(url("/new"), loaded());
    }

    @Test
    public void updateCheckWithoutAnswerToastsUnlessSilent() throws Exception {
        AppConfig.checkEnabled = true;
        AppConfig.checkSilent = true;
        AppConfig.checkUrl = url("/empty");
        start();
        // Waits for the one request, then sleeps and idles so any toast the app posts would have
        // arrived.
        await(() -> served.get() == 1);
        Thread.sleep(300);
        idle(100);
        assertEquals(0, ShadowToast.shownToastCount());
        // An empty answer in silent mode gives no toast and no panel.
        assertTrue(activity.splashView.getVisibility() != View.VISIBLE);

        AppConfig.checkSilent = false;
        // A 404 with silent off makes the app toast c0.
        AppConfig.checkUrl = url("/missing");
        restart();
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(activity.getString(R.string.c0), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promoShownWhenNoStoredTokenMatchesTheDevice() {
        AppConfig.expiryEnabled = true;
        AppConfig.promoTitle = "Offer";
        // No stored token matches this device, so the promo titled by promoTitle shows and its
        // positive button loads promoUrl.
        start();
        AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(promo.isShowing());
        assertEquals("Offer", shadowOf(promo).getTitle().toString());
        promo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(url("/promo"), loaded());
    }

    @Test
    public void promoNotShownWhenDeviceTokenEqualsTheStoredOne() {
        AppConfig.expiryEnabled = true;
        // With the device ID set like this, the check finds a match and no alert dialog is created
        // at all.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "");
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void expiredStoredDateShowsTheExpiredDialogInsteadOfThePromo() {
        AppConfig.expiryEnabled = true;
        AppConfig.promoTitle = "Offer";
        // A date long past makes the expired dialog replace the promo, so only one dialog is
        // shown; it cannot be cancelled, and its negative button still opens promoUrl.
        storeExpiry("1/1/2000");
        start();
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(expired.isShowing());
        assertFalse(shadowOf(expired).isCancelable());
        assertEquals("", shadowOf(expired).getTitle().toString());
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        expired.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertEquals(url("/promo"), loaded());
    }

    @Test
    public void futureStoredDateToastsThenShowsThePromo() {
        AppConfig.expiryEnabled = true;
        AppConfig.promoTitle = "Offer";
        // A future date passes the check with one toast, and then the promo follows.
        storeExpiry("1/1/2100");
        start();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Offer", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void startupRequestsTheListedPermissionsAndInitsUmeng() {
        // Cleared first so only this start() can set it.
        UMConfigure.context = null;
        AppConfig.permissionsEnabled = true;
        // Four comma-separated flags; with this list the app makes one request with code 1 for
        // three permissions.
        AppConfig.permissionList = "true,false,true,false";
        AppConfig.umengKey = "key";
        start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // storage (write and read) and camera; the permission names are hidden, so blank
        assertArrayEquals(new String[]{"", "", ""}, request.requestedPermissions);
        assertSame(activity.getApplicationContext(), UMConfigure.context);
    }

    @Test
    public void malformedPermissionListRequestsNothingAndBlankKeySkipsUmeng() {
        UMConfigure.context = null;
        AppConfig.permissionsEnabled = true;
        // Two flags instead of four count as malformed, so nothing is requested; umengKey is not
        // set here and init is expected to be skipped.
        AppConfig.permissionList = "true,true";
        start();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(UMConfigure.context);
    }
}
