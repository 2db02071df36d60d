/*
 * Background thread that owns the barcode decode handler. The constructor fixes the ZXing hints:
 * the formats, an optional character set and the result point callback. run gives the thread a
 * Looper, builds a PreviewFrameHandler on it and then loops until the looper quits. Callers must
 * wait on handlerInitLatch before reading handler, because handler is assigned on this thread only
 * after start.
 */
package app.decode;

import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import app.camera.activity.CameraActivity;

import viewfinder.ViewfinderPointCallback;

public final class DecodeThread extends Thread {
    public final CameraActivity activity;
    public final Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
    public PreviewFrameHandler handler;
    public final CountDownLatch handlerInitLatch = new CountDownLatch(1);

    public DecodeThread(CameraActivity activity, Vector decodeFormats, String characterSet, ViewfinderPointCallback resultPointCallback) {
        this.activity = activity;
        // Null or empty input falls back to a broad set of 14 one- and two-dimensional formats.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<>(Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.AZTEC, BarcodeFormat.PDF_417,
                    BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.CODE_39,
                    BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR, BarcodeFormat.RSS_14));
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        // Hashtable rejects null values, so the charset hint is added only when one is given. For
        // the same reason the callback below must not be null.
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new PreviewFrameHandler(activity, hints);
        // Counted down only after handler is assigned, so a caller released by the latch sees the
        // built handler.
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
