/*
 * Per-frame listener that copies the integer animated value into both the owner's progress field
 * and its progress bar, so the bar follows the animation step by step. Mode 0 casts the target to
 * WebViewConfigurator, and other modes cast it to WebViewController.
 */
package app.browser;

import android.animation.ValueAnimator;

public final class AnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object target;

    public AnimUpdateListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce int values, because a float animator would throw
        // ClassCastException here.
        int value = (Integer) animation.getAnimatedValue();
        if (mode == 0) {
            ((WebViewConfigurator) target).progress = value;
            ((WebViewConfigurator) target).progressBar.setProgress(value);
        } else {
            ((WebViewController) target).progress = value;
            ((WebViewController) target).progressBar.setProgress(value);
        }
    }
}
