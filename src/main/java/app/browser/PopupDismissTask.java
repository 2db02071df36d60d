/*
 * Thread whose only job is to schedule the popup's dismissal on the main thread 3000 ms later,
 * because the view must be touched there.
 */
package app.browser;

import android.widget.PopupWindow;

import app.browser2.SdkApplication;

public final class PopupDismissTask extends Thread {
    public final PopupWindow popup;

    public PopupDismissTask(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        SdkApplication.mainHandler.postDelayed(popup::dismiss, 3000L);
    }
}
