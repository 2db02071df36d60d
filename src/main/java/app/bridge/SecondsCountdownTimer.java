/*
 * Countdown that does nothing on each tick and acts only when the time runs out. Mode 0 loads the
 * start page, and any other mode switches the activity to landscape orientation. The interval only
 * paces the empty ticks.
 */
package app.bridge;

import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;

import app.browser2.BrowserActivity;

public final class SecondsCountdownTimer extends CountDownTimer {
    public final BrowserActivity activity;
    public final int mode;

    public SecondsCountdownTimer(BrowserActivity activity, long millis, long interval, int mode) {
        super(millis, interval);
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        if (mode == 0) {
            activity.loadStartPage();
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
