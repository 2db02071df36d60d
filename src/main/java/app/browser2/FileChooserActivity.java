/*
 * Page host that loads the address from its launch intent into a JavaScript-enabled x5 WebView and
 * lets that page pick files. The two callback fields hold whatever upload request is pending.
 * openFileChooser starts a system picker under request code 10000, and onActivityResult delivers
 * the result to each waiting callback.
 */
package app.browser2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import app.bridge.FileChooserClient;

public class FileChooserActivity extends Activity {
    public WebView webView;
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageLollipop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new FileChooserClient(this));
        webView.loadUrl(getIntent().getDataString());
    }

    public static void openFileChooser(FileChooserActivity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(intent, null), 10000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or an empty intent yields null, and that null is still passed on.
        Uri result = (resultCode == RESULT_OK && data != null) ? data.getData() : null;
        if (uploadMessageLollipop != null) {
            // The array form receives a one-element array, or null when nothing was picked.
            uploadMessageLollipop.onReceiveValue(result == null ? null : new Uri[]{result});
            // Each callback is cleared after delivery, so a later result never reaches a request
            // that was already answered.
            uploadMessageLollipop = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }
}
