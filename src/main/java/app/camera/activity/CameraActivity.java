/*
 * Drives the camera screen. onCreate creates the shared CameraManager and wires three buttons. The
 * camera opens once a preview surface exists, either the first time surfaceCreated fires or in
 * onResume when the surface is already there, and a DecodeHandler is created only after opening
 * succeeds. onPause undoes this in order: flash off, preview stopped and callbacks unlinked,
 * decode thread shut down and joined, then the camera released. A gallery pick comes back through
 * onActivityResult, which looks up the image's file path, shows a blocking progress dialog and
 * hands off to a FollowUpTask. Camera state is shared through the static CameraManager fields.
 */
package app.camera.activity;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ui.PermissionHelper;

import app.webmenu.EventDispatcher;
import webmenu.WebMenuListener;

import camera.CameraManager;
import camera.CameraUtils;
import camera.FocusCallback;
import camera.PreviewFrameCallback;

import app.decode.DecodeHandler;
import app.decode.DecodeThread;

import app.share.ShareClickListener;
import app.tasks.FollowUpTask;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;

import app.main.R;

import app.browser2.StringDecoder;
import app.camera.view.PreviewView;

public class CameraActivity extends Activity implements SurfaceHolder.Callback, WebMenuListener {
    public final PermissionHelper permissionHelper = new PermissionHelper(this);

    /**
     * Set true at the end of onResume.
     */
    public boolean resumed;
    /**
     * toggleFlash reads this to choose the mode, so callers must flip it before calling;
     * toggleFlash never changes it.
     */
    public boolean flashOn = false;
    /**
     * True from surfaceCreated until surfaceDestroyed. onResume uses it to choose between opening
     * the camera directly and waiting for the surface callback.
     */
    public boolean surfaceReady;
    /**
     * Non-null while decoding is running. onPause tears it down and clears it, and onResume or
     * surfaceCreated build a new one.
     */
    public DecodeHandler cameraHandler;
    /**
     * File path of the last picked gallery image, or null if the lookup failed.
     */
    public String imagePath;

    public ProgressDialog progressDialog;
    public RelativeLayout galleryLayout;
    public RelativeLayout flashLayout;
    public TextView statusView;
    public PreviewView previewView;

    public CameraActivity() {
        marker();
    }

    /**
     * Makes the camera's flash and the button icon match flashOn. If no camera is open yet, it
     * opens the default one with Camera.open() first.
     */
    public void toggleFlash() {

        if (CameraManager.camera == null) {
            CameraManager.camera = Camera.open();
        }
        
        Camera cam = CameraManager.camera;
        Camera.Parameters params;
        String flashMode;

        if (flashOn) {
            flashLayout.setBackground(getResources().getDrawable(R.drawable.flash_on));
            params = cam.getParameters();
            marker();
            checkPair("", "");
            // The mode string for the on state is built at runtime through the two decoders rather
            // than written as a literal.
            flashMode = StringDecoder.decodeUrlText(decodeText(""));
        } else {
            flashLayout.setBackground(getResources().getDrawable(R.drawable.flash_off));
            params = cam.getParameters();
            marker();
            System.nanoTime();
            flashMode = "off";
        }

        // The parameters are read, changed and written back as a whole, because a
        // Camera.Parameters object only takes effect through setParameters.
        params.setFlashMode(flashMode);
        cam.setParameters(params);
        marker();
    }

    public static String marker() {
        return "";
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes it
    public static String decodeText(String s) {
        try {
            VelocityTracker.obtain();
            byte[] bytes = Base64.decode(s, Base64.DEFAULT);
            System.nanoTime();
            String decoded = new String(bytes);
            marker();
            checkPair("", "");
            String[] parts = decoded.split("");
            Collections.emptyList();
            s = parts[1];
        } catch (Exception e) {
            marker();
            return s;
        }
        VelocityTracker.obtain();
        marker();
        checkPair("\\'", "\\'");
        marker();
        s = s.replace("\\'", "'");
        marker();
        marker();
        checkPair("\n", "\n");
        s = s.replace("", "\n");
        Resources.getSystem();
        marker();
        checkPair("", "");
        marker();
        checkPair("", "");
        s = s.replace("", "");
        VelocityTracker.obtain();
        marker();
        return s;
    }

    public static void checkPair(String first, String second) {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 100 runs the gallery path; every other result only
        // goes to super.
        if (resultCode == RESULT_OK && requestCode == 100) {
            Uri imageUri = data.getData();
            String path = null;
            try {
                // A document id such as "image:42" gives the row id "42"; an id without a colon is
                // used whole.
                String docId = DocumentsContract.getDocumentId(imageUri);
                marker();
                checkPair(":", ":");
                String[] split = docId.split(":");
                if (split != null){
                    String id;
                    if (split.length > 1){
                        id = split[1];
                    } else {
                        id = split[0];
                    }
                    String[] projection = new String[1];
                    marker();
                    Parcel.obtain();
                    // The single projected column and the selection clause are decoded at runtime.
                    // The selection binds the extracted id as its one argument against external
                    // images.
                    projection[0] = StringDecoder.decodeUrlText(decodeText(""));
                    marker();
                    SystemClock.uptimeMillis();
                    String selection = StringDecoder.decodeUrlText(decodeText(""));
                    String[] selectionArgs = {id};
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    // Only the first row is read. If the cursor is empty, path stays null.
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
            } catch (Exception ignored) {
            }
            // Assigned even when null, so a failed lookup overwrites any path from an earlier
            // pick.
            imagePath = path;
            // The dialog is created once and reused for later picks. Because it is not cancelable,
            // the back key does not close it.
            if (this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(this);
            }
            marker();
            checkPair("", "");
            progressDialog.setMessage(StringDecoder.decodeUrlText(decodeText("")));
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            // The follow-up work is handed to the EventDispatcher as a FollowUpTask built with 12
            // and this activity.
            EventDispatcher.getInstance().dispatch(new FollowUpTask(12, this));
        }
        super.onActivityResult(requestCode, resultCode, data);
        marker();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        Application application = getApplication();

        // The shared instance is built once per process from the Application context, so it does
        // not hold a reference to this activity.
        if (CameraManager.instance == null) {
            CameraManager.instance = new CameraManager(application);
        }

        previewView = (PreviewView) findViewById(R.id.preview_view);
        galleryLayout = (RelativeLayout) findViewById(R.id.gallery_layout);
        flashLayout = (RelativeLayout) findViewById(R.id.flash_layout);
        statusView = (TextView) findViewById(R.id.status_view);

        // One listener class serves all three views, told apart by the index 0, 1 or 2.
        galleryLayout.setOnClickListener(new ShareClickListener(this, 0));
        flashLayout.setOnClickListener(new ShareClickListener(this, 1));
        statusView.setOnClickListener(new ShareClickListener(this, 2));

        // Stays false until surfaceCreated fires, which makes the first onResume wait for the
        // surface.
        this.surfaceReady = false;
        marker();
    }

    @Override
    public final void onPause() {

        DecodeThread decodeThread;
        super.onPause();

        // Flipping flashOn to false before calling toggleFlash makes it apply "off" and the off
        // icon. Because toggleFlash opens a camera when none exists, the release at the end of
        // onPause still covers that case.
        if (flashOn) {
            flashOn = !flashOn;
            toggleFlash();
        }

        if (this.cameraHandler != null) {
            DecodeHandler decodeHandler = this.cameraHandler;
            decodeHandler.state = 3;

            // Stop the running preview and detach the callbacks
            CameraManager manager = CameraManager.instance;
            Camera camera = CameraManager.camera;
            if (camera != null) {
                if (manager.previewing) {
                    // Both callbacks lose their handler and message id, which unlinks them from
                    // the handler being torn down.
                    if (!manager.usePreviewCallback) {
                        camera.setPreviewCallback(null);
                    }
                    CameraManager.camera.stopPreview();
                    PreviewFrameCallback previewCallback = manager.previewCallback;
                    previewCallback.previewHandler = null;
                    previewCallback.messageId = 0;
                    FocusCallback autoFocusCallback = manager.autoFocusCallback;
                    autoFocusCallback.handler = null;
                    autoFocusCallback.messageId = 0;
                    manager.previewing = false;
                }
            }

            // Ask the decode thread to quit and wait for it to finish
            decodeThread = decodeHandler.decodeThread;
            try {
                // Waiting on the latch makes sure the decode thread's handler exists before the
                // quit message is sent; Message.sendToTarget on a null target would throw.
                decodeThread.handlerInitLatch.await();
            } catch (InterruptedException ignored) {
            }

            Message.obtain(decodeThread.handler, R.id.dp).sendToTarget();
            try {
                // join blocks the UI thread until the decode thread ends. An interrupt abandons
                // the wait and the pause continues.
                decodeThread.join();
            } catch (InterruptedException ignored) {
            }
            // Pending d6 and d5 messages are removed so none of them run after the handler
            // reference is dropped.
            decodeHandler.removeMessages(R.id.d6);
            decodeHandler.removeMessages(R.id.d5);
            this.cameraHandler = null;
        }

        // The camera is released even when no handler existed. If CameraUtils has a target, its
        // method is first invoked with false.
        if (CameraManager.camera != null) {
            Object target = CameraUtils.target;
            if (target != null) {
                Object[] args = {Boolean.FALSE};
                CameraUtils.invoke(CameraUtils.targetMethod, target, args);
            }

            CameraManager.camera.release();
            // Clearing the static field makes toggleFlash open a fresh camera next time.
            CameraManager.camera = null;
        }
        marker();
    }

    @Override
    public final void onResume() {
        super.onResume();

        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.surface_view)).getHolder();

        // A surface that survived the pause is reused directly. If opening fails, no handler is
        // created and no decoding starts.
        if (this.surfaceReady) {
            boolean opened = true;
            try {
                CameraManager.instance.openDriver(surfaceHolder);
            } catch (IOException | RuntimeException ignored) {
                opened = false;
            }
            if (opened && this.cameraHandler == null) {
                this.cameraHandler = new DecodeHandler(this, null, null);
            }
        } else {
            surfaceHolder.addCallback(this);
            // The push-buffers type only matters on old platform versions; newer ones set it
            // automatically for camera preview.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        marker();

        Calendar.getInstance();

        AudioManager audioManager = (AudioManager)getSystemService(StringDecoder.decodeUrlText(decodeText("")));
        audioManager.getRingerMode();

        this.resumed = true;
        marker();
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        marker();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        // surfaceReady is set before the open attempt, so a failed open still marks the surface
        // ready and the next onResume tries to open again.
        if (!this.surfaceReady) {
            this.surfaceReady = true;
            try {
                CameraManager.instance.openDriver(surfaceHolder);
            } catch (IOException | RuntimeException ignored) {
                marker();
                return;
            }
            if (this.cameraHandler == null) {
                this.cameraHandler = new DecodeHandler(this, null, null);
            }
        }
        marker();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing the flag makes the next onResume wait for a new surface instead of opening onto
        // the destroyed one.
        this.surfaceReady = false;
        marker();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        marker();
    }
    
}
