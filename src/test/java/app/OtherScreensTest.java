/*
 * Builds WebViewActivity and FileChooserActivity under Robolectric with a VIEW intent for PAGE. It
 * checks that each loads that URL into the X5 wrapper's inner WebView. The first test reaches the
 * JavaScript interface named extension and expects its button callbacks to raise no toast without
 * an X5 core. The second plays a page's file request through the chrome client and answers it with
 * a picked file, then with a cancel.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.bridge.ExtensionBridge;
import app.browser2.FileChooserActivity;
import app.browser2.WebViewActivity;

// The two X5 screens, each started by an intent carrying a URL.
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private static final String PAGE = "http://localhost:8080/page";

    private static Intent open() {
        // The data URI is the page each activity is expected to open.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE));
    }

    @Test
    public void webViewActivityLoadsItsUrlWithTheExtensionBridge() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, open()).setup().get();
        // The cast relies on getView() giving a WebView in this environment, so Robolectric's
        // WebView shadow applies to it.
        WebView inner = (WebView) activity.webView.getView();
        assertEquals(PAGE, shadowOf(inner).getLastLoadedUrl());
        ExtensionBridge bridge = (ExtensionBridge) shadowOf(inner).getJavascriptInterface("extension");
        // host must be the activity itself.
        assertSame(activity, bridge.host);
        // No X5 core here: getX5WebViewExtension() is null, so each call does nothing.
        bridge.onLiteWndButtonClicked();
        bridge.onX5ButtonClicked();
        bridge.onPageVideoClicked();
        bridge.onCustomButtonClicked();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void fileChooserActivityHandsThePickedFileOrNullToThePage() {
        FileChooserActivity activity = Robolectric.buildActivity(FileChooserActivity.class, open()).setup().get();
        WebView inner = (WebView) activity.webView.getView();
        assertEquals(PAGE, shadowOf(inner).getLastLoadedUrl());
        List<Uri[]> received = new ArrayList<>();

        // The page asks for a file through the web view's chrome client (FileChooserClient behind the X5 adapter).
        shadowOf(inner).getWebChromeClient().onShowFileChooser(inner, received::add, null);
        // Started for result with code 10000, as a chooser wrapping GET_CONTENT.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10000, picker.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        Intent get = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        Uri file = Uri.parse("content://files/1");
        // Passing back the same intent routes the result to the activity, which hands the page's
        // callback a one-element array with the picked URI.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, received.get(0));

        shadowOf(inner).getWebChromeClient().onShowFileChooser(inner, received::add, null);
        picker = shadowOf(activity).getNextStartedActivityForResult();
        // A cancel with no data still answers the callback, with null, so a second entry appears.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, received.size());
        assertNull(received.get(1));
    }
}
