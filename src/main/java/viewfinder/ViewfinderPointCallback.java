/*
 * Each possible result point that ZXing reports triggers a redraw of the preview view;
 * postInvalidate allows the call from a non-UI thread.
 */
package viewfinder;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import app.camera.view.PreviewView;

public final class ViewfinderPointCallback implements ResultPointCallback {
    public final PreviewView view;

    public ViewfinderPointCallback(PreviewView view) {
        this.view = view;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        view.postInvalidate();
    }
}
