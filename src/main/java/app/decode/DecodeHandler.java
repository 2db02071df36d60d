/*
 * Drives a scan loop on the main thread. The constructor starts a DecodeThread, starts camera
 * preview if it is not already running, and arms the first frame request. Each request points the
 * shared preview callback at the decode thread's PreviewFrameHandler and starts auto focus, which
 * reports back to this handler. Replies either re-arm the preview callback after a miss, or end
 * the scan with a vibration, an EventBus post and finish(). The state field gates the loop: 2 lets
 * requestDecode run, and 1 marks a request in flight, during which focus callbacks keep restarting
 * auto focus.
 */
package app.decode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.widget.Toast;

import app.browser2.StringDecoder;
import app.camera.activity.CameraActivity;

import com.google.zxing.Result;

import camera.CameraManager;
import camera.FocusCallback;
import camera.PreviewFrameCallback;

import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

import app.main.R;

import viewfinder.ViewfinderPointCallback;

import app.webmenu.MessageEvent;

public final class DecodeHandler extends Handler {
    public final CameraActivity activity;
    public final DecodeThread decodeThread;
    /**
     * 2 means idle and ready for requestDecode, 1 means a frame is being requested or decoded;
     * handleMessage moves the value between the two.
     */
    public int state;

    public DecodeHandler(CameraActivity captureActivity, Vector decodeFormats, String characterSet) {
        this.activity = captureActivity;
        // The ViewfinderPointCallback is built on the activity's previewView, the same view that
        // requestDecode invalidates.
        decodeThread = new DecodeThread(captureActivity, decodeFormats, characterSet, new ViewfinderPointCallback(captureActivity.previewView));
        decodeThread.start();
        // Setting state to 2 before requestDecode is what lets that first call pass its state
        // check; otherwise no frame would ever be requested.
        state = 2;
        CameraManager cameraManager = CameraManager.instance;
        Camera camera = CameraManager.camera;
        // Preview is started only when a camera exists and is not already previewing, and the flag
        // is set so the previewing checks in requestDecode pass; without it neither callback below
        // would be registered.
        if (camera != null) {
            if (!cameraManager.previewing) {
                camera.startPreview();
                cameraManager.previewing = true;
            }
        }
        requestDecode();
        blank();
    }

    public static String blank() {
        return "";
    }

    public static void nothing(String first, String second) {
    }

    /**
     * Base64-decodes the input and then reworks the text with split and replace; any exception
     * along the way, such as malformed Base64, makes it return the input unchanged.
     */
    public static String decodeText(String encoded) {
        String decoded;
        try {
            ViewConfiguration.getPressedStateDuration();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Calendar.getInstance();
            decoded = new String(bytes);
            blank();
            nothing("", "");
            decoded = decoded.split("")[1];
            ViewConfiguration.getLongPressTimeout();
        } catch (Exception e) {
            blank();
            return encoded;
        }
        SystemClock.uptimeMillis();
        blank();
        nothing("\\'", "\\'");
        blank();
        nothing("'", "'");
        decoded = decoded.replace("\\'", "'");
        blank();
        System.currentTimeMillis();
        blank();
        SystemClock.elapsedRealtime();
        decoded = decoded.replace("", "\n");
        Runtime.getRuntime();
        blank();
        nothing("", "");
        blank();
        Parcel.obtain();
        decoded = decoded.replace("", "");
        Thread.yield();
        blank();
        return decoded;
    }

    // Hands the next preview frame to the decode thread and requests auto focus.
    public final void requestDecode() {
        // The state check makes repeated calls harmless while a request is in flight: only the
        // first call after entering state 2 registers callbacks.
        if (state == 2) {
            state = 1;
            CameraManager cameraManager = CameraManager.instance;
            try {
                // Blocks until the decode thread releases its latch, so decodeThread.handler is
                // read only after that thread has set it up.
                decodeThread.handlerInitLatch.await();
            } catch (InterruptedException ignored) {
            }
            PreviewFrameHandler previewFrameHandler = decodeThread.handler;
            Camera camera = CameraManager.camera;
            if (camera != null) {
                if (cameraManager.previewing) {
                    PreviewFrameCallback previewCallback = cameraManager.previewCallback;
                    previewCallback.previewHandler = previewFrameHandler;
                    previewCallback.messageId = R.id.d4;
                    // With usePreviewCallback the camera delivers a single frame and then drops
                    // the callback, so each later frame needs a new registration; otherwise frames
                    // keep arriving on every preview.
                    if (cameraManager.usePreviewCallback) {
                        camera.setOneShotPreviewCallback(previewCallback);
                    } else {
                        camera.setPreviewCallback(previewCallback);
                    }
                }
            }
            cameraManager = CameraManager.instance;
            camera = CameraManager.camera;
            if (camera != null) {
                if (cameraManager.previewing) {
                    FocusCallback autoFocusCallback = cameraManager.autoFocusCallback;
                    // Auto focus reports back to this handler with the id handled in the last
                    // branch of handleMessage, which restarts focus while state is 1.
                    autoFocusCallback.handler = this;
                    autoFocusCallback.messageId = R.id.ct;
                    camera.autoFocus(autoFocusCallback);
                }
            }
            // Redraws the viewfinder overlay once per accepted request.
            activity.previewView.invalidate();
        }
        blank();
    }

    @Override
    public final void handleMessage(Message message) {
        int what = message.what;
        CameraActivity captureActivity = this.activity;
        CameraManager cameraManager;
        // The focus id is checked first and handled in the final else-if; every other id falls
        // into the chain below.
        if (what != R.id.ct) {
            if (what == R.id.d5) {
                // This reply leaves the request in flight and re-arms only the preview callback,
                // not auto focus, which keeps cycling on its own through the focus branch.
                this.state = 1;
                cameraManager = CameraManager.instance;
                try {
                    decodeThread.handlerInitLatch.await();
                } catch (InterruptedException ignored) {
                }
                PreviewFrameHandler previewFrameHandler = decodeThread.handler;
                Camera camera = CameraManager.camera;
                if (camera != null) {
                    if (cameraManager.previewing) {
                        PreviewFrameCallback previewCallback = cameraManager.previewCallback;
                        previewCallback.previewHandler = previewFrameHandler;
                        previewCallback.messageId = R.id.d4;
                        if (cameraManager.usePreviewCallback) {
                            camera.setOneShotPreviewCallback(previewCallback);
                        } else {
                            camera.setPreviewCallback(previewCallback);
                        }
                    }
                }
            } else {
                Bitmap bitmap = null;
                if (what != R.id.d6) {
                    if (what != R.id.de) {
                        if (what != R.id.dq) {
                            if (what == R.id.dr) {
                                // Hands the Intent carried in message.obj back to the caller of
                                // the activity and closes the activity.
                                captureActivity.setResult(Activity.RESULT_OK, (Intent) message.obj);
                                captureActivity.finish();
                            }
                        } else {
                            // Starts a new request, which does nothing unless state is 2.
                            requestDecode();
                        }
                    } else {
                        String url = (String) message.obj;
                        blank();
                        Executors.defaultThreadFactory();
                        // message.obj must be a String; it becomes the Intent's data URI.
                        Intent intent = new Intent(StringDecoder.decodeUrlText(decodeText("")), Uri.parse(url));
                        // This flag removes the started activity from the task when the task is
                        // next reset.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        captureActivity.startActivity(intent);
                    }
                } else {
                    // State returns to 2 here, so a later requestDecode would pass its check
                    // again.
                    this.state = 2;
                    Bundle data = message.getData();
                    if (data != null) {
                        blank();
                        SystemClock.uptimeMillis();
                        bitmap = (Bitmap) data.getParcelable(StringDecoder.decodeUrlText(decodeText("")));
                    }
                    Result result = (Result) message.obj;
                    // The 200 ms vibration happens only while the activity is resumed.
                    if (captureActivity.resumed) {
                        blank();
                        ViewConfiguration.getPressedStateDuration();
                        ((Vibrator) captureActivity.getSystemService(StringDecoder.decodeUrlText(decodeText("")))).vibrate(200L);
                    }
                    String text = result.getText();
                    // Empty or null text shows a toast instead of posting; either way the activity
                    // finishes below.
                    if (TextUtils.isEmpty(text)) {
                        blank();
                        SystemClock.elapsedRealtime();
                        Toast.makeText(captureActivity, StringDecoder.decodeUrlText(decodeText("")), Toast.LENGTH_SHORT).show();
                    } else {
                        // The text is sent as a MessageEvent with code 33221 on the default
                        // EventBus, for subscribers to MessageEvent.
                        MessageEvent event = new MessageEvent(33221);
                        event.data = text;
                        EventBus.getDefault().post(event);
                    }
                    captureActivity.finish();
                }
            }
        } else if (this.state == 1) {
            // Focus finished while a request is in flight, so auto focus starts again; focusing
            // repeats until a reply sets state back to 2.
            cameraManager = CameraManager.instance;
            Camera camera = CameraManager.camera;
            if (camera != null) {
                if (cameraManager.previewing) {
                    FocusCallback autoFocusCallback = cameraManager.autoFocusCallback;
                    autoFocusCallback.handler = this;
                    autoFocusCallback.messageId = R.id.ct;
                    camera.autoFocus(autoFocusCallback);
                }
            }
        }
        blank();
    }
}
