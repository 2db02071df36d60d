/*
 * Runs on the decode thread and turns one camera preview frame into a barcode result. A frame
 * message carries the bytes in obj and the frame width and height in arg1 and arg2. The luminance
 * plane is rotated a quarter turn and cropped to the framing rectangle, scaled to camera
 * coordinates. It is then binarized and passed to a MultiFormatReader set up with the given hints.
 * A hit replies to the activity's cameraHandler with the Result and a greyscale Bitmap of the
 * crop, a miss sends a reply with no payload, and a second message id quits this thread's Looper.
 */
package app.decode;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import app.browser2.StringDecoder;
import app.camera.activity.CameraActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import camera.CameraConfig;
import camera.CameraManager;
import camera.PlanarYuvSource;

import java.util.Calendar;
import java.util.Hashtable;

import app.main.R;

public final class PreviewFrameHandler extends Handler {
    public final CameraActivity activity;
    public final MultiFormatReader reader;

    public PreviewFrameHandler(CameraActivity activity, Hashtable hints) {
        // One reader is reused for every frame and reset after each attempt, so state from one
        // decode does not carry into the next.
        reader = new MultiFormatReader();
        reader.setHints(hints);
        this.activity = activity;
        blank();
    }

    /**
     * Base64-decodes the input and then applies split and replace; if any step throws, the
     * original input is returned unchanged.
     */
    public static String decodeText(String encoded) {
        String decoded;
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            VelocityTracker.obtain();
            decoded = new String(bytes);
            blank();
            System.currentTimeMillis();
            decoded = decoded.split("")[1];
            Runtime.getRuntime();
        } catch (Exception e) {
            blank();
            return encoded;
        }
        blank();
        blank();
        nothing("'", "'");
        decoded = decoded.replace("\\'", "'");
        System.currentTimeMillis();
        blank();
        ViewConfiguration.getPressedStateDuration();
        blank();
        nothing("\n", "\n");
        decoded = decoded.replace("", "\n");
        Thread.currentThread();
        blank();
        ViewConfiguration.getPressedStateDuration();
        blank();
        nothing("", "");
        decoded = decoded.replace("", "");
        Calendar.getInstance();
        blank();
        return decoded;
    }

    public static void nothing(String p1, String p2) {

    }

    public static String blank() {
        return "";
    }


    @Override
    public final void handleMessage(Message message) {
        if (message.what == R.id.d4) {
            byte[] frame = (byte[]) message.obj;
            int frameWidth = message.arg1;
            int frameHeight = message.arg2;
            System.currentTimeMillis();
            // row counts the bitmap rows built after a successful decode.
            int row = 0;
            Result result = null;
            // Rotate the preview frame by 90 degrees clockwise
            byte[] rotated = new byte[frame.length];
            for (int y = 0; y < frameHeight; y++) {
                for (int x = 0; x < frameWidth; x++) {
                    // Pixel (x, y) lands at row x, column height-1-y of an image that is height
                    // wide: with width 4 and height 3, (0,0) goes to index 0*3+3-0-1 = 2 and (3,2)
                    // goes to 3*3+3-2-1 = 9.
                    rotated[(((x * frameHeight) + frameHeight) - y) - 1] = frame[(y * frameWidth) + x];
                }
            }
            CameraManager cameraManager = CameraManager.instance;
            Rect rect = cameraManager.framingRect;
            CameraConfig cameraConfiguration = cameraManager.config;
            // The scaled rectangle is computed on the first frame and cached in
            // cameraManager.framingRect, and later frames reuse it.
            if (rect == null) {
                rect = cameraManager.getFramingRect();
                Rect scaledRect = new Rect(rect);
                Point screenResolution = cameraConfiguration.screenResolution;
                Point cameraResolution = cameraConfiguration.cameraResolution;
                // Horizontal edges scale by the camera height and vertical edges by the camera
                // width because the rotated frame is cameraResolution.y wide. With a 720x1280
                // screen and a 1920x1080 camera, left 100 becomes 100*1080/720 = 150 and top 200
                // becomes 200*1920/1280 = 300, with integer division truncating.
                scaledRect.left = (scaledRect.left * cameraResolution.y) / screenResolution.x;
                scaledRect.right = (scaledRect.right * cameraResolution.y) / screenResolution.x;
                scaledRect.top = (scaledRect.top * cameraResolution.x) / screenResolution.y;
                scaledRect.bottom = (scaledRect.bottom * cameraResolution.x) / screenResolution.y;
                cameraManager.framingRect = scaledRect;
                rect = scaledRect;
            }
            Rect framingRect = rect;
            int format = cameraConfiguration.format;
            String formatName = cameraConfiguration.formatName;
            PlanarYuvSource source;
            // Width and height are passed swapped, frameHeight before frameWidth, to match the
            // rotated layout.
            if (format == ImageFormat.NV16 || format == ImageFormat.NV21) {
                source = new PlanarYuvSource(rotated, frameHeight, frameWidth, framingRect.left, framingRect.top, framingRect.width(), framingRect.height());
            } else {
                blank();
                nothing("", "");
                // Any other format is accepted only when the configured format name equals a fixed
                // name; otherwise it throws with the numeric format and the name joined by a
                // slash.
                if (StringDecoder.decodeUrlText(decodeText("")).equals(formatName)) {
                    source = new PlanarYuvSource(rotated, frameHeight, frameWidth, framingRect.left, framingRect.top, framingRect.width(), framingRect.height());
                } else {
                    blank();
                    nothing("", "");
                    StringBuilder errorText = new StringBuilder(StringDecoder.decodeUrlText(decodeText(""))).append(format).append('/');
                    errorText.append(formatName);
                    throw new IllegalArgumentException(errorText.toString());
                }
            }
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            // A ReaderException means no code was found and leaves result null; any other
            // Throwable resets the reader before propagating.
            try {
                result = reader.decodeWithState(binaryBitmap);
            } catch (ReaderException ignored) {
            } catch (Throwable th) {
                reader.reset();
                throw th;
            }
            reader.reset();
            Message resultMessage;
            if (result != null) {
                resultMessage = Message.obtain(activity.cameraHandler, R.id.d6, result);
                Bundle bundle = new Bundle();
                int width = source.width;
                int height = source.height;
                int[] pixels = new int[(width * height)];
                int top = source.top;
                int dataWidth = source.dataWidth;
                // offset starts at the crop's top-left corner inside the full rotated frame and
                // advances by dataWidth per row, so each pass copies width bytes of the cropped
                // area.
                int offset = (top * dataWidth) + source.left;
                while (true) {
                    if (row >= height) {
                        break;
                    }
                    int rowStart = row * width;
                    for (int column = 0; column < width; column++) {
                        // Expand each luminance byte to an opaque grey ARGB pixel
                        pixels[rowStart + column] = ((source.data[offset + column] & 255) * 65793) | -16777216;
                    }
                    offset += dataWidth;
                    row++;
                }
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                blank();
                nothing("", "");
                bundle.putParcelable(StringDecoder.decodeUrlText(decodeText("")), bitmap);
                resultMessage.setData(bundle);
            } else {
                // The miss reply carries no object and no bundle.
                resultMessage = Message.obtain(activity.cameraHandler, R.id.d5);
            }
            resultMessage.sendToTarget();
        } else if (message.what == R.id.dp) {
            // Quitting the Looper ends the message loop of the thread this handler runs on, so no
            // further frames are processed.
            Looper.myLooper().quit();
        }
        blank();
    }
}
