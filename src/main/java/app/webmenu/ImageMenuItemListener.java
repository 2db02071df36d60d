/*
 * Handles a choice in the image long-press menu using the URL from the hit test: item 0 starts a
 * download through UrlCallback, item 1 loads the URL, and item 2 copies it to the clipboard.
 */
package app.webmenu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

import app.browser2.BrowserActivity;
import ui.UrlCallback;

public final class ImageMenuItemListener implements DialogInterface.OnClickListener {
    public final WebImageLongClickListener owner;
    public final WebView.HitTestResult hitTestResult;

    public ImageMenuItemListener(WebImageLongClickListener owner, WebView.HitTestResult hitTestResult) {
        this.owner = owner;
        this.hitTestResult = hitTestResult;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The owner's activity is cast to BrowserActivity, so this works only when the menu was
        // raised from that activity.
        BrowserActivity activity = (BrowserActivity) owner.activity;
        String url = hitTestResult.getExtra();
        // Any other index, such as a close item, does nothing beyond the dismiss below.
        if (which == 0) {
            new UrlCallback(activity).onDownloadStart(url, null, null, null, 0);
        } else if (which == 1) {
            activity.loadUrl(url);
        } else if (which == 2) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The URL serves as both the clip label and its text.
            clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
        }
        // Dismiss runs for every index, including the ones that take no action.
        dialog.dismiss();
    }
}
