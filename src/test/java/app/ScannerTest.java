/*
 * Robolectric tests that drive the scanner from the main screen: openScanner clicks the main icon,
 * builds CameraActivity from the intent that click started and creates its surface, then each test
 * feeds it input. The camera tests push a synthetic NV21 frame through the shadow camera's preview
 * callback, with the QR code drawn where viewfinderInPreview maps the on-screen framing rectangle.
 * The gallery test serves a PNG path through the Media provider. await pumps the main looper while
 * decoding runs on other threads, and closeScanner resets the static CameraManager fields between
 * tests.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.camera.activity.CameraActivity;
import app.main.R;
import app.webmenu.EventDispatcher;
import camera.CameraManager;

// The scanner opened from the main screen decodes a camera frame or a gallery picture and the main screen loads the text.
public class ScannerTest extends AppTest {
    private static final String TEXT = "http://localhost/scanned";
    private static final int W = 640, H = 480; // the shadow camera's preview size
    private ActivityController<CameraActivity> controller;
    private CameraActivity scanner;

    @After
    public void closeScanner() {
        if (controller != null) {
            controller.pause(); // stops the preview, ends the decode thread, releases the camera
        }
        // CameraManager keeps instance and camera in static fields, so without this reset a later
        // test would start with this test's manager and camera.
        CameraManager.instance = null;
        CameraManager.camera = null;
    }

    // Main screen → scanner icon → the started CameraActivity, its surface created (onResume throws by design).
    private void openScanner() {
        start();
        activity.iconView.performClick();
        // Builds the scanner from the intent the icon click started, running only create().
        controller = Robolectric.buildActivity(CameraActivity.class, shadowOf(activity).getNextStartedActivity()).create();
        scanner = controller.get();
        // The surface_view holder is handed over as the surface callback would; the tests below
        // rely on CameraManager.instance and camera being set after this call.
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.surface_view)).getHolder());
    }

    // The viewfinder frame on the screen, in the coordinates of the preview once rotated upright.
    private static Rect viewfinderInPreview() {
        CameraManager manager = CameraManager.instance;
        Rect r = manager.getFramingRect();
        int sx = manager.config.screenResolution.x, sy = manager.config.screenResolution.y;
        // The preview is landscape, so upright it is H wide and W tall: x scales by H/sx and y by
        // W/sy, truncating. On a 480x800 screen the framing rect 60,220,420,580 becomes
        // 60,176,420,464.
        return new Rect(r.left * H / sx, r.top * W / sy, r.right * H / sx, r.bottom * W / sy);
    }

    // An NV21 frame whose luminance, rotated 90° clockwise, shows the QR code in the centre of the viewfinder.
    private static byte[] frame(String text) throws Exception {
        // NV21 holds W*H luminance bytes plus W*H/2 chroma bytes, 460800 in all; filling with 255
        // makes the whole luminance plane white.
        byte[] frame = new byte[W * H * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        if (text != null) {
            Rect rect = viewfinderInPreview();
            // Twenty pixels less than the shorter side leaves a white border, so the code lies
            // wholly inside the viewfinder crop.
            int size = Math.min(rect.width(), rect.height()) - 20;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int left = rect.centerX() - size / 2, top = rect.centerY() - size / 2;
            for (int row = 0; row < size; row++) {
                for (int col = 0; col < size; col++) {
                    // Upright point (x, y) comes from landscape row H-1-x, column y under a 90°
                    // clockwise turn; for example upright x = 0 lands in row 479, the bottom row.
                    // Set modules are written as black (0).
                    frame[(H - 1 - (left + col)) * W + top + row] = (byte) (code.get(col, row) ? 0 : 255);
                }
            }
        }
        return frame;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds; a timeout returns quietly, so callers
        // assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // Runs messages posted to the main looper, such as results sent back from the decode
            // thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void qrCodeInCameraFrameIsLoadedOnMainScreen() throws Exception {
        openScanner();
        // The frame is delivered as if the camera produced it; the result reaches the activity
        // later, hence the wait.
        shadowOf(CameraManager.camera).invokePreviewCallback(frame(TEXT));
        await(scanner::isFinishing);
        assertTrue(scanner.isFinishing());
        assertEquals(TEXT, shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void frameWithoutCodeIsCroppedToTheViewfinderAndDecodingIsRearmed() throws Exception {
        openScanner();
        CameraManager manager = CameraManager.instance;
        Rect screen = manager.getFramingRect();
        int sx = manager.config.screenResolution.x, sy = manager.config.screenResolution.y;
        // The framing rect is a square of three quarters of the shorter side, centred: on 480x800
        // it is 360 wide with left 60 and right 420, summing to 480.
        assertEquals(Math.min(sx, sy) * 3 / 4, screen.width());
        assertEquals(screen.width(), screen.height());
        assertEquals(sx, screen.left + screen.right);
        assertEquals(sy, screen.top + screen.bottom);

        shadowOf(CameraManager.camera).invokePreviewCallback(frame(null));
        // The preview callback drops its handler once a frame is delivered; when no code is found
        // it is set again to the decode thread's handler with message d4, which rearms decoding.
        assertNull(manager.previewCallback.previewHandler);
        await(() -> manager.previewCallback.previewHandler != null);
        assertSame(scanner.cameraHandler.decodeThread.handler, manager.previewCallback.previewHandler);
        assertEquals(R.id.d4, manager.previewCallback.messageId);
        // framingRect holds the crop in preview coordinates and must equal the mapped viewfinder.
        assertEquals(viewfinderInPreview(), manager.framingRect);
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void flashButtonTogglesTheTorchAndCloseFinishes() {
        openScanner();
        scanner.flashLayout.performClick();
        assertTrue(scanner.flashOn);
        assertEquals(R.drawable.flash_on, shadowOf(scanner.flashLayout.getBackground()).getCreatedFromResId());
        assertEquals("", CameraManager.camera.getParameters().getFlashMode()); // hidden mode name is blank
        scanner.flashLayout.performClick();
        assertFalse(scanner.flashOn);
        assertEquals(R.drawable.flash_off, shadowOf(scanner.flashLayout.getBackground()).getCreatedFromResId());
        assertEquals("off", CameraManager.camera.getParameters().getFlashMode());
        scanner.galleryLayout.performClick();
        assertTrue(scanner.isFinishing());
    }

    // MediaStore stand-in: answers the scanner's query for image id 5 with the path of the picture.
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test sets the path
         * before registering it.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The row carries one value, so it fills the first projection column; any id other
            // than 5 gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("5".equals(args[0])) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void qrCodeInGalleryPictureIsLoadedOnMainScreen() throws Exception {
        BitMatrix code = new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage picture = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                picture.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        ImageIO.write(picture, "png", file);
        Media.path = file.getPath();
        // Registered under the media authority, where the scanner's image query goes.
        Robolectric.setupContentProvider(Media.class, "media");

        openScanner();
        scanner.statusView.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(100, chooser.requestCode);
        // A media documents URI with document id image:5; the Media provider only answers for id
        // 5.
        Uri picked = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:5");
        shadowOf(scanner).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // Kept in a local so the same dialog can be checked once decoding ends.
        Dialog progress = scanner.progressDialog;
        assertTrue(progress.isShowing());

        // Waits until the dispatcher's executor has run this empty task; the test relies on the
        // decode queued by the pick finishing first, and idle then delivers its result on the main
        // thread.
        EventDispatcher.getInstance().executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertTrue(scanner.isFinishing());
        assertEquals(TEXT, shadowOf(web()).getLastLoadedUrl());
    }
}
