/*
 * Records the camera's current preview format and size alongside the default display's size. init
 * must run on an opened camera before any of the fields are read; until then they are null or
 * zero.
 */
package camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.WindowManager;

public final class CameraConfig {
    public final Context context;
    public Point screenResolution;
    public Point cameraResolution;
    public int format;
    public String formatName;

    public CameraConfig(Context context) {
        this.context = context;
    }

    public void init(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        format = parameters.getPreviewFormat();
        // The format name is the raw "preview-format" parameter string.
        formatName = parameters.get("preview-format");
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenResolution = new Point(display.getWidth(), display.getHeight());
        Camera.Size previewSize = parameters.getPreviewSize();
        // cameraResolution is the camera's existing preview size, not a size chosen to match the
        // screen.
        cameraResolution = new Point(previewSize.width, previewSize.height);
    }
}
