/*
 * Shared click handler for the browser's toolbar, menu, splash and error views, where the mode
 * given at construction decides the action. It acts on whichever engine is current, so one
 * instance works for both the x5 view and the system view. Actions cover loading the start page,
 * hiding the splash, opening the camera activity, back and forward with a nav button refresh, exit
 * confirmation, loading the typed address, reloading, clearing the cache, opening the page in
 * another app and sharing its address.
 */
package app.bridge;

import android.content.Intent;
import android.view.View;

import app.base.BaseWebView;
import app.browser2.BrowserActivity;
import app.camera.activity.CameraActivity;
import app.main.R;

public final class NavigationClickListener implements View.OnClickListener {
    public final BrowserActivity activity;
    public final int mode;

    public NavigationClickListener(BrowserActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        // Computed on each click from currentWebView, so every branch below acts on the view that
        // is shown at that moment.
        boolean x5 = activity.currentWebView instanceof BaseWebView;
        switch (mode) {
            case 0:
                activity.loadStartPage();
                return;
            case 1:
                activity.splashView.setVisibility(View.GONE);
                return;
            case 2:
                activity.splashView.setVisibility(View.GONE);
                activity.loadStartPage();
                return;
            case 3:
            case 10:
                // Modes 3 and 10 both close the menu popup first, then open the camera activity.
                activity.menuPopup.dismiss();
                activity.startActivity(new Intent(activity, CameraActivity.class));
                return;
            case 4:
                if (x5) {
                    activity.x5WebView.goBack();
                } else {
                    activity.systemWebView.goBack();
                }
                // Button states are refreshed after navigating so that back and forward match the
                // new history.
                activity.updateNavButtons();
                return;
            case 5:
                if (x5) {
                    activity.x5WebView.goForward();
                } else {
                    activity.systemWebView.goForward();
                }
                activity.updateNavButtons();
                return;
            case 6:
                activity.menuPopup.dismiss();
                activity.confirmExit();
                return;
            case 7:
                activity.loadUrl(activity.urlEditText.getText().toString());
                return;
            case 8:
                activity.menuPopup.showAsDropDown(activity.menuButton);
                return;
            case 9:
            case 12:
                // Modes 9 and 12 hide the error overlay before reloading, so the retried page can
                // be seen.
                activity.errorFrame.setVisibility(View.GONE);
                if (x5) {
                    activity.x5WebView.reload();
                } else {
                    activity.systemWebView.reload();
                }
                return;
            case 11:
                BrowserActivity.openWithMatchingApp(activity, x5 ? activity.x5WebView.getUrl() : activity.systemWebView.getUrl());
                return;
            case 13:
                if (x5) {
                    activity.x5WebView.clearCache(true);
                    activity.x5WebView.reload();
                } else {
                    activity.systemWebView.clearCache(true);
                    activity.systemWebView.reload();
                }
                return;
            // Every mode not listed, negative values included, shares the current page address as
            // plain text through a system chooser.
            default:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, x5 ? activity.x5WebView.getUrl() : activity.systemWebView.getUrl());
                activity.startActivity(Intent.createChooser(share, activity.getString(R.string.aj)));
        }
    }
}
