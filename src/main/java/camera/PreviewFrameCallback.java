/*
 * Preview callback that hands one frame, with the camera's preview width and height as message
 * arguments, to a waiting handler. It then clears the handler, so one frame goes out per request.
 */
package camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

public final class PreviewFrameCallback implements Camera.PreviewCallback {
    public final CameraConfig config;
    public final boolean usePreviewCallback;
    public Handler previewHandler;
    public int messageId;

    public PreviewFrameCallback(CameraConfig config, boolean usePreviewCallback) {
        this.config = config;
        this.usePreviewCallback = usePreviewCallback;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = config.cameraResolution;
        if (!usePreviewCallback) {
            // When usePreviewCallback is false, the camera's callback is removed after this frame.
            camera.setPreviewCallback(null);
        }
        if (previewHandler != null) {
            previewHandler.obtainMessage(messageId, cameraResolution.x, cameraResolution.y, data).sendToTarget();
            previewHandler = null;
        }
    }
}
