/*
 * Manages the shared camera. openDriver opens it once into a static field, attaches the preview
 * surface, reads sizes through CameraConfig and writes the preview size back. getFramingRect
 * derives a centred scan box from the screen size, so it needs openDriver to have run first. The
 * preview and auto-focus callbacks are built in the constructor for later use.
 */
package camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
    public static CameraManager instance;
    /**
     * Static, so one Camera is reused across manager instances; openDriver opens it only while it
     * is null.
     */
    public static Camera camera;

    public final CameraConfig config;
    public final boolean usePreviewCallback;
    public final PreviewFrameCallback previewCallback;
    public final FocusCallback autoFocusCallback;
    public boolean previewing;
    public Rect framingRect;

    public CameraManager(Context context) {
        config = new CameraConfig(context);
        // True on any SDK level above CUPCAKE; when false, the preview callback unregisters itself
        // after one frame.
        usePreviewCallback = Build.VERSION.SDK_INT > Build.VERSION_CODES.CUPCAKE;
        previewCallback = new PreviewFrameCallback(config, usePreviewCallback);
        autoFocusCallback = new FocusCallback();
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
        }
        camera.setPreviewDisplay(holder);
        config.init(camera);
        Camera.Parameters parameters = camera.getParameters();
        // Writes back the size that config has just read from this camera, so the preview size
        // stays the same.
        parameters.setPreviewSize(config.cameraResolution.x, config.cameraResolution.y);
        camera.setParameters(parameters);
    }

    // Centred square of 3/4 of the smaller screen side, in screen coordinates
    public Rect getFramingRect() {
        Point screenResolution = config.screenResolution;
        // For a 1080x1920 screen the size is 1080*3/4 = 810, left (1080-810)/2 = 135 and top
        // (1920-810)/2 = 555, giving Rect(135, 555, 945, 1365).
        int size = Math.min(screenResolution.x, screenResolution.y) * 3 / 4;
        int left = (screenResolution.x - size) / 2;
        int top = (screenResolution.y - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }
}
