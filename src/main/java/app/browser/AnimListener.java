/*
 * Animation end listener that hides a progress bar once it has reached 100. Mode 0 reads the bar
 * from a WebViewConfigurator target, and other modes read it from a WebViewController.
 */
package app.browser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ProgressBar;

public final class AnimListener extends AnimatorListenerAdapter {
    public final int mode;
    public final Object target;

    public AnimListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ProgressBar progressBar = mode == 0 ? ((WebViewConfigurator) target).progressBar : ((WebViewController) target).progressBar;
        // An animation that ends below 100 leaves the bar visible.
        if (progressBar.getProgress() == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
