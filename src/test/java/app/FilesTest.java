/*
 * Robolectric tests that drive the started browser activity through its upload chooser, download
 * listener, JavaScript bridges and image long-press menu, once on the Android web view and again
 * with AppConfig.x5WebView set. The values that the page callbacks receive are gathered in got.
 * Files written to the working directory are listed in saved and deleted after each test, and
 * SdkApplication.enabled is reset. Work queued on the EventDispatcher's single background thread
 * is awaited with drain before asserting. Each test must call start before using web(), and must
 * call storage before anything that saves a file.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import app.browser.JsBridge;
import app.browser.JsBridge2;
import app.browser2.SdkApplication;
import app.config.AppConfig;
import app.main.R;
import app.webmenu.EventDispatcher;

// File upload, downloads, the JS download bridges, the long-press image menu, on both web views.
public class FilesTest extends AppTest {
    /**
     * A data URL with PNG content; savedAs compares the written bytes to its base64 body.
     */
    static final String PNG = "data:image/png;base64,iVBORw0KGgo=";
    /**
     * Image URL used for hit tests and downloads; a download that is allowed ends with IMG + IMG
     * loaded in the web view.
     */
    static final String IMG = "http://localhost:8080/img.png";
    static final Uri A = Uri.parse("content://a/1"), B = Uri.parse("content://a/2");
    /**
     * Everything the page-side callbacks receive, in call order, including null for cancelled
     * choosers.
     */
    final List<Object> got = new ArrayList<>();
    /**
     * Files a test may create, deleted in clean after each test whether or not they exist.
     */
    final List<File> saved = new ArrayList<>();

    @After
    public void clean() {
        for (File file : saved) file.delete();
        // Reset because the getSource checks flip this static flag, which would otherwise carry
        // over into later tests.
        SdkApplication.enabled = false;
    }

    // Adds external storage (Robolectric has none) and lets app ops grant or refuse all-files access.
    void storage(boolean granted) {
        ShadowEnvironment.addExternalDir("sd");
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                activity.getApplicationInfo().uid, activity.getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    // Waits for the off-main-thread dispatcher, then runs what it posted to the main looper.
    static void drain() throws Exception {
        // Waiting on an empty task works because the executor has one thread: the task finishes
        // only after every earlier task has finished.
        EventDispatcher.getInstance().executor.submit(() -> { }).get();
        idle(100);
    }

    AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // Clicks an item of the upload options dialog (camera, files, cancel).
    void choose(int which) {
        ListView list = (ListView) shadowOf(dialog()).getView();
        // Checks that item 1 has the expected text, so a different latest dialog fails here
        // instead of being clicked.
        assertEquals(activity.getString(R.string.at), list.getAdapter().getItem(1));
        list.performItemClick(null, which, which);
    }

    // The activity started for a result answers it; returns what was started.
    Intent answer(int code, Intent data) {
        // Takes the next activity started for a result; if none was started, reading .intent
        // throws NullPointerException.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, code, data);
        return request;
    }

    // ---- file upload ----

    @Test
    public void pageChooserFilePickerHandsPickedUrisToThePage() {
        start();
        // A true return means the app took the request and will answer the callback.
        assertTrue(shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), got::add, null));
        choose(1);
        Intent picked = new Intent();
        // Two URIs in ClipData model a multiple selection; the page must get both, in order.
        picked.setClipData(ClipData.newRawUri("", A));
        picked.getClipData().addItem(new ClipData.Item(B));
        // answer returns the request, so this checks that the files choice sent
        // ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, answer(Activity.RESULT_OK, picked).getAction());
        assertArrayEquals(new Uri[]{A, B}, (Uri[]) got.get(0));
    }

    @Test
    public void x5ChooserCameraPickerAndCancelReachThePage() throws Exception {
        AppConfig.x5WebView = true;
        start();
        // tbssdk's adapter on the Android web view hands both chooser calls to the app's X5 chrome client
        WebChromeClient adapter = shadowOf(web()).getWebChromeClient();
        // The adapter's openFileChooser is looked up by reflection and made accessible so the test
        // can call it directly.
        Method open = adapter.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class);
        open.setAccessible(true);
        adapter.onShowFileChooser(web(), got::add, null);
        choose(0);
        // A camera capture returns no data intent; the page still receives the output URI that the
        // app put in EXTRA_OUTPUT.
        Intent capture = answer(Activity.RESULT_OK, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output must be a content URI, not a file URI.
        assertEquals(ContentResolver.SCHEME_CONTENT, output.getScheme());
        assertArrayEquals(new Uri[]{output}, (Uri[]) got.get(0));
        open.invoke(adapter, (ValueCallback<Uri>) got::add, "*/*", "");
        choose(1);
        // The single-URI path reads the picked URI from the intent's data.
        answer(Activity.RESULT_OK, new Intent().setData(A));
        // got.get(1) is a bare Uri, not an array, because openFileChooser takes a
        // ValueCallback<Uri>.
        assertEquals(A, got.get(1));

        adapter.onShowFileChooser(web(), got::add, null);
        // The cancel item for onShowFileChooser and a cancelled dialog for openFileChooser must
        // each answer null.
        choose(2);
        open.invoke(adapter, (ValueCallback<Uri>) got::add, "*/*", "");
        dialog().cancel();
        // Idling lets the dialog's cancel listener run before the check.
        idle(10);
        // Indexes 2 and 3 hold the answers to the two cancelled requests.
        assertEquals(Arrays.asList(null, null), got.subList(2, 4));
    }

    @Test
    public void cancelledChooserHandsThePageNull() {
        start();
        WebChromeClient client = shadowOf(web()).getWebChromeClient();
        // Three ways of not picking (the cancel item, a cancelled dialog and a picker returning
        // RESULT_CANCELED) must each give the page exactly one null.
        client.onShowFileChooser(web(), got::add, null);
        choose(2);
        client.onShowFileChooser(web(), got::add, null);
        dialog().cancel();
        idle(10);
        client.onShowFileChooser(web(), got::add, null);
        choose(1);
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(null, null, null), got);
    }

    // ---- downloads ----

    // Queued on the dispatcher thread; allowed links load in the web view, else a view intent opens the URL.
    void downloadBothWays() throws Exception {
        // The latch blocks the dispatcher's only thread so the download task queues behind it,
        // which shows the load does not happen directly on the main thread.
        CountDownLatch hold = new CountDownLatch(1);
        // The wait is capped at ten seconds so a failing test cannot hold the thread for good.
        EventDispatcher.getInstance().executor.execute(() -> { try { hold.await(10, TimeUnit.SECONDS); } catch (InterruptedException ignored) { } });
        shadowOf(web()).getDownloadListener().onDownloadStart(IMG, "", "", "image/png", 8);
        idle(100);
        // While the dispatcher is blocked, the load must not have happened yet.
        assertNotEquals(IMG + IMG, shadowOf(web()).getLastLoadedUrl());
        // Releasing the latch lets the queued task run; drain then waits for it and runs what it
        // posted to the main looper.
        hold.countDown();
        drain();
        assertEquals(activity.getString(R.string.bb), ShadowToast.getTextOfLatestToast());
        assertEquals(IMG + IMG, shadowOf(web()).getLastLoadedUrl());

        // The setting changes within the same test on the already started activity; AppTest
        // restores AppConfig afterwards.
        AppConfig.externalLinksAllowed = false;
        shadowOf(web()).getDownloadListener().onDownloadStart(IMG, "", "", "image/png", 8);
        drain();
        assertEquals(activity.getString(R.string.ax), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returns null if nothing was started, so a missing intent fails at
        // getAction.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(IMG), view.getData());
    }

    @Test
    public void systemDownloadOpensLinkOffMainThreadElseViewIntent() throws Exception {
        start();
        downloadBothWays();
    }

    @Test
    public void x5DownloadOpensLinkOffMainThreadElseViewIntent() throws Exception {
        AppConfig.x5WebView = true;
        start();
        downloadBothWays();
    }

    // ---- JS bridges ----

    // The PNG data was saved as `name` in the working directory, then renamed: the generic suffix is blank
    // (endsWith("") is true), so the detected extension is added at the end. Message, scan, dialog.
    void savedAs(String name, int button) throws Exception {
        // Even a name that already ends in ".png" gets ".png" appended, so "f.png" is saved as
        // f.png.png.
        File file = new File(name + ".png");
        // Both names are queued for deletion, so no file is left behind whichever of them exists.
        saved.addAll(Arrays.asList(file, new File(name)));
        assertArrayEquals(Base64.decode("iVBORw0KGgo=", 0), Files.readAllBytes(file.toPath()));
        // The original name must be gone, showing the file was renamed and not copied.
        assertFalse(new File(name).exists());
        assertEquals(activity.getString(R.string.ar, file.getPath()), ShadowToast.getTextOfLatestToast());
        idle(10);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The most recent broadcast must carry the saved file's URI.
        assertEquals(Uri.fromFile(file), broadcasts.get(broadcasts.size() - 1).getData());
        AlertDialog dialog = dialog();
        assertEquals(activity.getString(R.string.ap, file), shadowOf(dialog).getMessage().toString());
        // The callers pass different buttons, and either one must close the dialog.
        dialog.getButton(button).performClick();
        idle(10);
        assertFalse(dialog.isShowing());
    }

    // The page's two known values (through the code's own decoding) switch the flag; any other leaves it.
    void sourceSetsEnabled(Consumer<String> getSource, String on, String off) {
        getSource.accept(on);
        assertTrue(SdkApplication.enabled);
        // Checking "other" while the flag is on shows that unknown values do not reset it.
        getSource.accept("other");
        assertTrue(SdkApplication.enabled);
        getSource.accept(off);
        assertFalse(SdkApplication.enabled);
    }

    @Test
    public void jsDownSavesDataNamedByItsTypeAndGetSourceSetsEnabled() throws Exception {
        start();
        storage(true);
        JsBridge bridge = (JsBridge) shadowOf(web()).getJavascriptInterface("");
        // Saving needs storage access, which is why storage(true) runs before this call.
        bridge.down(PNG, "f.png");
        savedAs("f.png", DialogInterface.BUTTON_POSITIVE);
        // Both values come from the bridge's own decodeText, so the test holds no plain literals
        // for them.
        sourceSetsEnabled(bridge::getSource, JsBridge.decodeText("x5bHlsSTZGbEkXRydWVkZsSRw7zHmMST"),
                JsBridge.decodeText("w7febCYiHqLBJnPmc8TdEsTEl2PTcRAA"));
    }

    @Test
    public void x5JsDownSavesThroughLinkMenuItemListenerAndGetSourceSetsEnabled() throws Exception {
        AppConfig.x5WebView = true;
        start();
        storage(true);
        JsBridge2 bridge = (JsBridge2) shadowOf(web()).getJavascriptInterface("");
        bridge.down(PNG, "g.png");
        // The X5 variant closes the dialog with the negative button instead of the positive one.
        savedAs("g.png", DialogInterface.BUTTON_NEGATIVE);
        sourceSetsEnabled(bridge::getSource, JsBridge2.decodeBase64Text("x5hjxI/DuseUxI90cnVlw7rHlMSPx5zHlMSR"),
                JsBridge2.decodeBase64Text("ZsecxJHDuseUxI9mYWxzZcO6x5TEj8O5x5jEkw=="));
    }

    // No name: the blank name alphabet throws (known type) or the type has no extension; a name without '.'.
    @Test
    public void dataWithoutUsableNameOrTypeOnlyShowsAMessage() {
        start();
        storage(true);
        JsBridge bridge = (JsBridge) shadowOf(web()).getJavascriptInterface("");
        // Registered for cleanup in case the save under this name leaves a file behind.
        saved.add(new File("noext"));
        bridge.down(PNG, "");
        bridge.down("data:application/x-none;base64,AAAA", "");
        bridge.down(PNG, "noext");
        idle(10);
        // Each failed save shows exactly one toast, three in all, and the last has empty text.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertFalse(new File("noext").exists());
        // None of the three failed saves opens a dialog.
        assertNull(dialog());
    }

    // ---- long-press image menu ----

    // A long press as the view reports it to the listener the app installed on it.
    boolean longPress(int type) {
        // The hit test result is set before the press so the app's listener reads this type and
        // IMG.
        shadowOf(web()).setHitTestResult(ShadowWebView.createHitTestResult(type, IMG));
        return shadowOf(web()).getOnLongClickListener().onLongClick(web());
    }

    // Each of the four items: 3 close, 2 copy the link, 1 open it, 0 save it (the download path).
    void imageMenu() throws Exception {
        // Cleared so that the final assertion shows the menu path sets prefs again.
        AppConfig.prefs = null;
        // Items run from 3 down to 0, and each pass raises a fresh menu with a new long press.
        for (int item = 3; item >= 0; item--) {
            assertTrue(longPress(WebView.HitTestResult.IMAGE_TYPE));
            AlertDialog menu = dialog();
            assertEquals(4, shadowOf(menu).getItems().length);
            shadowOf(menu).clickOnItem(item);
            drain();
            // Every item, including close, must leave the menu dismissed.
            assertFalse(menu.isShowing());
            if (item == 2) {
                ClipData clip = activity.getSystemService(ClipboardManager.class).getPrimaryClip();
                assertEquals(IMG, clip.getItemAt(0).getText().toString());
            } else if (item < 2) {
                // Open (1) loads IMG itself; save (0) ends with IMG + IMG, the same load that the
                // download path makes.
                assertEquals(item == 1 ? IMG : IMG + IMG, shadowOf(web()).getLastLoadedUrl());
            }
        }
        // The menu path must have set prefs again after it was cleared.
        assertNotNull(AppConfig.prefs);
    }

    @Test
    public void systemLongPressImageMenuItemsSaveOpenCopyClose() throws Exception {
        start();
        storage(true);
        imageMenu();
    }

    @Test
    public void x5LongPressImageMenuItemsSaveOpenCopyClose() throws Exception {
        AppConfig.x5WebView = true;
        start();
        storage(true);
        imageMenu();
    }

    @Test
    public void menuOnlyForImagesWithTheSettingOn() {
        start();
        storage(true);
        // A plain link hit is not handled: the listener returns false and shows nothing.
        assertFalse(longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE));
        AppConfig.enabled = false;
        // With AppConfig.enabled false, the press is consumed but no menu appears.
        assertTrue(longPress(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE));
        assertNull(dialog());
        AppConfig.enabled = true;
        assertTrue(longPress(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE));
        assertNotNull(dialog());
    }

    @Test
    public void missingStorageAccessAsksForItInsteadOfMenuOrSaving() {
        start();
        storage(false);
        // Without all-files access the press is not handled, and a request dialog is shown instead
        // of the menu.
        assertFalse(longPress(WebView.HitTestResult.IMAGE_TYPE));
        AlertDialog ask = dialog();
        assertEquals(activity.getString(R.string.as), shadowOf(ask).getMessage().toString());
        // The negative button opens the all-files-access settings screen for this package.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.getData());

        saved.add(new File("h.png"));
        ((JsBridge) shadowOf(web()).getJavascriptInterface("")).down(PNG, "h.png");
        // A save attempted without access writes no file.
        assertFalse(new File("h.png").exists());
        AlertDialog again = dialog();
        // A new dialog, not the earlier one, must be showing.
        assertTrue(again != ask && again.isShowing());
        // The positive button only dismisses this dialog.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertFalse(again.isShowing());
    }
}
