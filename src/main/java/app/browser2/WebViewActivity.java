/*
 * Activity that loads the address from its launch intent into a JavaScript-enabled x5 WebView. It
 * exposes an ExtensionBridge object to the page under the name extension.
 */
package app.browser2;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.smtt.sdk.WebView;

import app.bridge.ExtensionBridge;

public class WebViewActivity extends Activity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new ExtensionBridge(this), "extension");
        webView.loadUrl(getIntent().getDataString());
    }
}
