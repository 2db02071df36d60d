/*
 * Runnable with two jobs chosen by kind. Kind 12 decodes a barcode from the camera activity's
 * saved image file. It then uses runOnUiThread to close the progress dialog and, on success, posts
 * the text in a MessageEvent and finishes the activity. Any other kind takes a DispatchTask and
 * opens its extra string with a VIEW intent started from the browser found in the task's payload.
 */
package app.tasks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import org.greenrobot.eventbus.EventBus;

import app.bridge.DownloadHandler;
import app.browser2.BrowserActivity;
import app.camera.activity.CameraActivity;
import app.webmenu.MessageEvent;
import ui.UrlCallback;

public final class FollowUpTask implements Runnable {
    public final int kind;
    public final Object payload;

    public FollowUpTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void run() {
        if (kind == 12) {
            CameraActivity activity = (CameraActivity) payload;
            String text = null;
            Bitmap bitmap = BitmapFactory.decodeFile(activity.imagePath);
            // An unreadable or missing image gives a null bitmap, so result stays null and only
            // the dialog is closed.
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] pixels = new int[width * height];
                // Pixels are copied as packed ARGB ints row by row with a stride equal to the
                // width, which is the layout RGBLuminanceSource reads.
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                // A ReaderException means no barcode was found. text then stays null, and the
                // activity stays open after the dialog closes.
                try {
                    text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
                } catch (ReaderException ignored) {
                }
            }
            final String result = text;
            activity.runOnUiThread(() -> {
                activity.progressDialog.dismiss();
                if (result != null) {
                    MessageEvent event = new MessageEvent(33221);
                    event.data = result;
                    EventBus.getDefault().post(event);
                    activity.finish();
                }
            });
            return;
        }
        DispatchTask task = (DispatchTask) payload;
        // Kind 10 expects the task payload to be a UrlCallback, and any other kind expects a
        // DownloadHandler. Both expose the BrowserActivity that starts the intent.
        BrowserActivity browser = kind == 10 ? ((UrlCallback) task.payload).browser : ((DownloadHandler) task.payload).owner;
        browser.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) task.extra)));
    }
}
