/*
 * One-shot auto-focus callback: it posts the success flag to the handler 1.5 seconds later, then
 * clears the handler so later focus results are ignored until a new one is set.
 */
package camera;

import android.hardware.Camera;
import android.os.Handler;

public final class FocusCallback implements Camera.AutoFocusCallback {
    public Handler handler;
    public int messageId;

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(messageId, success), 1500L);
            handler = null;
        }
    }
}
