/*
 * Sets up a SwipeWebView for browsing and animates its loading progress bar. The constructor
 * builds the page and chrome clients and a JavaScript bridge, then reads the saved text zoom from
 * shared preferences. Any value below 50 is replaced with 100. It then applies script, storage,
 * cache and layout settings and, when an X5 extension is present, tunes it. It styles the progress
 * bar and attaches the clients last. The constructor shares the static ViewUtil.textZoom and
 * AppConfig.prefs, opening the latter lazily from SdkApplication.instance. animateProgress
 * replaces any running progress animation with a new one whose listeners are handed this
 * controller.
 */
package app.browser;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.bridge.BrowserWebViewClient;
import app.browser2.BrowserActivity;
import app.browser2.SdkApplication;
import app.browser2.StringDecoder;
import app.webview.SwipeWebView;
import app.util.ViewUtil;
import app.config.AppConfig;

public final class WebViewController {
   /**
    * Holds the latest progress animation so animateProgress can stop a running one before starting
    * the next; it stays null until the first call.
    */
   public ValueAnimator progressAnimator;
   public final BrowserActivity activity;
   public final Context context;
   public final SwipeWebView webView;
   public final ProgressBar progressBar;
   public WebSettings settings;
   public View customView;
   public View loadingView;
   public IX5WebChromeClient.CustomViewCallback customViewCallback;
   public int progress = 0;

   /**
    * Both activity and context are BrowserActivity instances but are kept in separate fields. The
    * constructor throws IllegalStateException when SdkApplication.instance is null, but only after
    * the bridge has been registered and network images unblocked.
    */
   public WebViewController(BrowserActivity activity, SwipeWebView webView, ProgressBar progressBar, BrowserActivity context) {
      new ArrayList<>();
      // Both clients are built here but attached only after every setting below has been applied.
      BrowserWebViewClient webViewClient = new BrowserWebViewClient(1, this);
      CustomChromeClient chromeClient = new CustomChromeClient(this);
      this.activity = activity;
      this.webView = webView;
      this.progressBar = progressBar;
      this.context = context;
      this.settings = this.webView.getSettings();

      JsBridge2 jsBridge = new JsBridge2(this);
      this.blank();
      Looper.getMainLooper();

      // Page scripts reach jsBridge through the name produced by decryptString and then
      // StringDecoder.decodeUrlText.
      this.webView.addJavascriptInterface(jsBridge, StringDecoder.decodeUrlText(decryptString("")));
      this.settings.setBlockNetworkImage(false);
      Context appContext = SdkApplication.instance;
      if (appContext == null) {
         throw new IllegalStateException();
      } else {
         // The current static zoom serves as the default in case no value is stored under the
         // preference key.
         int savedZoom = ViewUtil.textZoom;
         SharedPreferences prefs = AppConfig.prefs;
         this.blank();
         this.logEvent("", "");
         // Opens the preferences in multi-process mode only if none are held yet; the same lazy
         // check is repeated inside the fallback branch.
         if (prefs == null) {
            AppConfig.prefs = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
         }

         SharedPreferences zoomPrefs = AppConfig.prefs;
         this.blank();
         TimeUnit.values();
         // Fall back to 100% when the stored zoom is below 50 and persist the fallback
         if ((ViewUtil.textZoom = zoomPrefs.getInt("", savedZoom)) < 50) {
            ViewUtil.textZoom = 100;
            Context zoomContext = SdkApplication.instance;
            if (zoomContext == null) {
               throw new IllegalStateException();
            }

            int fixedZoom = ViewUtil.textZoom;
            if (AppConfig.prefs == null) {
               AppConfig.prefs = zoomContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }

            // For example, a stored 30 becomes 100, and 100 is written back with the synchronous
            // commit, so the next start reads 100 and skips this branch.
            AppConfig.prefs.edit().putInt("", fixedZoom).commit();
         }

         // By this point the zoom is either a stored value of at least 50 or the 100 fallback.
         this.settings.setTextZoom(ViewUtil.textZoom);

         WebSettings settings = this.webView.getSettings();
         settings.setJavaScriptEnabled(true);
         settings.setJavaScriptCanOpenWindowsAutomatically(true);
         settings.setAllowFileAccess(true);
         settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
         settings.setSupportZoom(false);
         settings.setBuiltInZoomControls(false);
         settings.setDisplayZoomControls(false);
         settings.setUseWideViewPort(true);
         settings.setSupportMultipleWindows(false);
         settings.setLoadWithOverviewMode(true);
         String userAgent = AppConfig.userAgent;
         this.blank();
         this.logEvent("", "");
         // With an empty configured agent the WebView keeps its own default user agent string.
         if (!"".equals(userAgent)) {
            settings.setUserAgentString(AppConfig.userAgent);
         }

         // AppConfig.cacheEnabled selects LOAD_DEFAULT or LOAD_NO_CACHE, and the same flag
         // switches the app cache on or off further down.
         int cacheModeValue;
         if (AppConfig.cacheEnabled) {
            this.webView.getContext();
            cacheModeValue = WebSettings.LOAD_DEFAULT;
         } else {
            cacheModeValue = WebSettings.LOAD_NO_CACHE;
         }

         settings.setCacheMode(cacheModeValue);
         settings.setDatabaseEnabled(true);
         settings.setDomStorageEnabled(true);
         settings.setGeolocationEnabled(true);
         settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
         settings.setAppCacheEnabled(AppConfig.cacheEnabled);
         settings.setAppCacheMaxSize(Long.MAX_VALUE);
         Context applicationContext = this.webView.getContext().getApplicationContext();
         this.blank();
         this.logEvent("","");
         // getDir creates the directory if it does not exist, so the app cache path and the
         // database path below always point at existing folders.
         String cachePath = applicationContext.getDir(StringDecoder.decodeUrlText(decryptString("")), Context.MODE_MULTI_PROCESS).getPath();

         settings.setAppCachePath(cachePath);
         Context dbContext = this.webView.getContext();
         this.blank();
         this.logEvent("","");
         String dbPath = dbContext.getDir(StringDecoder.decodeUrlText(decryptString("")), Context.MODE_MULTI_PROCESS).getPath();

         settings.setDatabasePath(dbPath);
         // Uses the platform android.webkit constant to refuse mixed content, handing it to the X5
         // settings object.
         settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
         settings.setLoadsImagesAutomatically(true);
         settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
         // The bundle of two booleans and one int, keyed by decoded names, is sent through
         // invokeMiscMethod only when the X5 extension exists; without it these options are
         // skipped.
         if (this.webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            this.blank();
            this.logEvent("","");
            data.putBoolean(StringDecoder.decodeUrlText(decryptString("")), true);
            this.blank();
            this.logEvent("","");
            data.putBoolean(StringDecoder.decodeUrlText(decryptString("")), false);
            this.blank();
            this.logEvent("","");
            data.putInt(StringDecoder.decodeUrlText(decryptString("")), 1);
            IX5WebViewExtension ex = this.webView.getX5WebViewExtension();
            this.blank();
            this.logEvent("","");
            ex.invokeMiscMethod(StringDecoder.decodeUrlText(decryptString("")), data);
         }

         IX5WebViewExtension extension = this.webView.getX5WebViewExtension();
         if (extension != null) {
            extension.setScrollBarFadingEnabled(false);
         }

         this.webView.setEnabled(true);
         this.webView.requestFocus();
         this.webView.requestFocus(View.FOCUS_DOWN);
         this.webView.requestFocusFromTouch();
         // Resets the bar to 0 on a scale of 100 with a fixed background and padding before any
         // page starts loading.
         this.progressBar.setProgress(0);
         this.progressBar.setMax(100);
         this.progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
         this.progressBar.setPadding(-5, 0, -5, 0);
         this.progressBar.setSecondaryProgress(0);

         // Attaching the clients after configuration means their callbacks operate on a fully
         // configured view.
         this.webView.setWebViewClient(webViewClient);
         this.webView.setWebChromeClient(chromeClient);
         this.blank();
      }
   }

   public static void logEvent(String start, String end) {
   }

    /**
     * Base64-decodes the input, splits the text and takes the second element as the payload. Any
     * exception, such as invalid Base64 or fewer than two parts, returns the input unchanged. A
     * successful payload then has escaped quotes restored and two further replacements applied.
     */
    public static String decryptString(String encoded) {
        String payload;
        try {
            SystemClock.uptimeMillis();
            byte[] data = Base64.decode(encoded, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            
            String decoded = new String(data);
            blank();
            logEvent("", "");
            
            String[] parts = decoded.split("");
            ViewConfiguration.getPressedStateDuration();
            // Index 1 throws when the split yields a single element, which the catch below turns
            // into returning the original input.
            payload = parts[1];
        } catch (Exception e) {
            blank();
            return encoded;
        }
        Resources.getSystem();
        blank();
        Calendar.getInstance();
        blank();
        logEvent("'", "'");
        // Turns each backslash-escaped single quote into a plain quote.
        String v = payload.replace("\\'", "'");
        blank();
        SystemClock.elapsedRealtime();
        blank();
        logEvent("\n", "\n");
        String v2 = v.replace("", "\n");
        Thread.yield();
        blank();
        blank();
        Thread.yield();
        String v3 = v2.replace("", "");
        blank();
        return v3;
    }

   public static String blank() {
      return "";
   }

   /**
    * Update listeners are removed before cancel so the stopped animator sends no more values. Its
    * AnimListener stays attached and still receives the cancel and end callbacks.
    */
   public final void animateProgress(int from, int to, int ms) {
      if (this.progressAnimator != null && this.progressAnimator.isRunning()) {
         this.progressAnimator.removeAllUpdateListeners();
         this.progressAnimator.cancel();
      }

      // For example, animateProgress(20, 90, 400) yields integers rising from 20 to 90 over 400
      // ms, changing fast at first and then slowing; each frame goes to AnimUpdateListener
      // together with this controller.
      this.progressAnimator = ValueAnimator.ofInt(from, to);
      AnimUpdateListener updateListener = new AnimUpdateListener(1, this);
      this.progressAnimator.addUpdateListener(updateListener);
      AnimListener listener = new AnimListener(1, this);
      this.progressAnimator.addListener(listener);
      this.progressAnimator.setDuration(ms);
      this.progressAnimator.setInterpolator(new DecelerateInterpolator());
      this.progressAnimator.start();
      this.blank();
   }

}
