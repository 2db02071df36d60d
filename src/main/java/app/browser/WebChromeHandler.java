/*
 * Handles the browser-side WebView callbacks and keeps the shared WebViewConfigurator state in
 * step with them. onShowCustomView and onHideCustomView form a pair: the first stores the
 * fullscreen video view and its callback in state and attaches the view to the window's decor
 * view; the second detaches it, clears the field and calls the stored callback. JavaScript alerts
 * and confirms are answered through MessageDialog buttons wired to JsResultAction, and page
 * progress drives the progress bar and WebView visibility. Titles, file choosers and permission
 * requests are forwarded to the hosting activity.
 */
package app.browser;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.bridge.MessageDialog;

import java.util.ArrayList;
import java.util.Collections;

import app.webmenu.MessageEvent;
import app.tasks.DispatchTask;
import app.browser2.BrowserActivity;
import app.browser2.SdkApplication;

import app.main.R;

import app.config.AppConfig;
import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("deprecation")
public final class WebChromeHandler extends WebChromeClient
{
    public static final int              DEFAULT_MODE = 0;
    public static final int              requestCode = 1;

    /**
     * Shared with the other browser classes; this handler reads and writes its customView,
     * customViewCallback, loadingView and view fields and assumes state.context is an Activity.
     */
    public final WebViewConfigurator state;
    
    public WebChromeHandler(WebViewConfigurator state)
    {
        this.state = state;
        new ArrayList<>();
        marker();
    }

    @Override
    public final View getVideoLoadingProgressView() 
    {
        // inflate the loading view once and reuse it afterwards
        if (state.loadingView == null) 
            state.loadingView = LayoutInflater.from(state.context).inflate(R.layout.ag, null);
        View loadingView = state.loadingView;
        marker();
        
        return loadingView;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) 
    {
        return super.onCreateWindow(view, dialog, userGesture, resultMsg);
    }

    @Override
    public final void onHideCustomView() 
    {
        // hide custom view (video mode only) and restore regular view
        if (!AppConfig.customViewLocked)
        {
            // A hide without a prior show, or a repeated hide, finds no view and returns here, so
            // the stored callback is not called twice.
            if (state.customView == null)
            {
                marker();
                return;
            }

            // landscape when the configured mode matches, portrait otherwise
            Activity activity = (Activity) state.context;
            marker();
            ignore("ZcxNjI7hC6LVJiJbn5DuI0TINq1iiTPQ", "ZcxNjI7hC6LVJiJbn5DuI0TINq1iiTPQ");
            // Orientation is restored by comparing the configured setting with a decoded constant;
            // any other setting gives portrait.
            activity.setRequestedOrientation(AppConfig.orientation.equals(decodeText("ZcxNjI7hC6LVJiJbn5DuI0TINq1iiTPQ")) ?
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                
            // hide custom view
            state.customView.setVisibility(View.GONE);
            
            // remove custom view
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(state.customView);
            // Cleared before the callback runs, so any later hide stops at the null check above.
            state.customView = null;
            
            // revert callback
            state.customViewCallback.onCustomViewHidden();
            
            // make webView visible
            state.webView.setVisibility(View.VISIBLE);
            
            // apply full screen
            if (state.context instanceof BrowserActivity) 
                ((BrowserActivity) state.context).applyFullscreen(AppConfig.fullscreen);    
        }
        marker();
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) 
    {
        // Any exception while building or showing the dialog cancels the result so the page script
        // is not left waiting; returning true tells WebView this handler owns the dialog and must
        // finish the JsResult.
        try
        {
            // alert dialog
            final Context context = state.context;
            
            MessageDialog dialog = new MessageDialog(context);
            dialog.title = context.getString(R.string.au);
            dialog.message = message;
            
            String rightText = context.getString(R.string.ak);
            // Codes 1 and 0 tell JsResultAction how each button finishes the alert; their meaning
            // is set in that class.
            JsResultAction rightAction = new JsResultAction(result, 1);
            dialog.rightButtonText = rightText;
            dialog.rightClickListener = rightAction;

            String leftText = context.getString(R.string.ai);
            JsResultAction leftAction = new JsResultAction(result, 0);
            dialog.leftButtonText = leftText;
            dialog.leftClickListener = leftAction;

            dialog.show();
        }
        catch (Exception e) { result.cancel(); }

        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, final JsResult result) 
    {
        // always returns true; the dialog delivers the result
        MessageDialog dialog = new MessageDialog(state.context);
        dialog.title = state.context.getString(R.string.av);
        dialog.message = message;
        
        String rightText = state.context.getString(R.string.ak);
        // Confirm uses codes 3 and 2, distinct from the alert's 1 and 0; unlike onJsAlert there is
        // no try here, so a failure propagates and the result is not cancelled.
        JsResultAction rightAction = new JsResultAction(result, 3);
        dialog.rightButtonText = rightText;
        dialog.rightClickListener = rightAction;

        String leftText = state.context.getString(R.string.ai);
        JsResultAction leftAction = new JsResultAction(result, 2);
        dialog.leftButtonText = leftText;
        dialog.leftClickListener = leftAction;

        dialog.show();
        
        return true;
    }

    /**
     * Defers the request to DispatchTask with code 10 on the UI thread; whether it is granted or
     * denied is decided there.
     */
    @Override
    public final void onPermissionRequest(final PermissionRequest perm)
    {
        ((Activity) state.context).runOnUiThread(new DispatchTask(this, 10, perm));
        marker();
    }
    
    @Override
    public final void onProgressChanged(WebView view, int newProgress) 
    {
        // With state.progress at 95 or more and a new value of at least 40, the bar animates to
        // 100; for example newProgress 50 hides the progress bar but leaves the WebView as is,
        // while 60 or more also makes the WebView visible.
        if ((state.progress >= 95) && (newProgress >= 40)) 
            state.animateProgress(state.progress, 100, 100);
        
        if ((newProgress >= 40) && (state.progressBar.getVisibility() == View.VISIBLE))
        {
            state.progressBar.setVisibility(View.GONE); 
        }
        
        if (newProgress >= 60)
        {
            if (state.webView.getVisibility() != View.VISIBLE) 
            {
                state.webView.setVisibility(View.VISIBLE);

            }
        }

        super.onProgressChanged(view, newProgress);
        marker();
    }
    
    @Override
    public final void onReceivedIcon(WebView view, Bitmap icon) 
    {
        super.onReceivedIcon(view, icon);
        marker();
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) 
    {
    	super.onReceivedTitle(view, title);
    	
    	// activity may be null, in which case the title is dropped.
    	BrowserActivity browser = state.activity;
    	if (browser != null)
    	    browser.setPageTitle(title);
    	marker();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) 
    {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        marker();
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) 
    {
        // Posts event 332341 and sets SdkApplication.enabled and ready to true on every call,
        // before the locked check, so they are set even when the view is refused.
        final MessageEvent event = new MessageEvent(332341);
        EventBus.getDefault().post(event);
        SdkApplication.enabled = true;
        SdkApplication.ready = true;
        
        // show a custom view and hide regular view
        // hide action bar
        if (state.context instanceof BrowserActivity)
            ((BrowserActivity) state.context).applyFullscreen(true);
        
        // When custom views are locked the view is released at once, yet fullscreen has already
        // been applied above and stays on.
        if (AppConfig.customViewLocked)
        {
            callback.onCustomViewHidden();
        }
        else
        {
            // make regular webView hidden
            state.webView.setVisibility(View.GONE);
            
            // A second show while one is active releases the new view and returns early, skipping
            // the popup below and keeping the current view in place.
            if (state.customView != null)
            {
                callback.onCustomViewHidden();
                
                // make super call
                super.onShowCustomView(view, callback);
                marker();
                
                return;
            }
        
            // if custom view view is not null then remove it to avoid
            // "The new child already has a parent" error
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            
            // configure content view with custom view
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            );
            
            // Stored with its callback so onHideCustomView can undo this later; the view fills the
            // decor view through MATCH_PARENT in both directions.
            state.customView = view;
            
           ((ViewGroup) ((Activity) state.context).getWindow().getDecorView())
                    .addView(state.customView, params);

            state.customViewCallback = callback;
        }
        
        // Shows the activity's menu popup anchored to view R.id.dm and starts PopupDismissTask for
        // it; this also runs when the view was locked.
        if (AppConfig.popupEnabled)
        {
        	BrowserActivity context = (BrowserActivity) state.context;
            PopupWindow popupWindow = context.menuPopup;
            popupWindow.showAsDropDown(context.findViewById(R.id.dm));
        
            new PopupDismissTask(popupWindow).start();
        }
      
        // make super call
        super.onShowCustomView(view, callback);
        marker();
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback filePath, FileChooserParams fileChooserParams) 
    {
        // save callback to upload result to
        ((BrowserActivity)state.context).uploadMessageLollipop = filePath;
        
        // show options dialog!
        ((BrowserActivity) state.context).showOptionsDialog();

        // Returning true tells WebView the chooser is handled, so the activity must later pass a
        // result, or null, to the stored callback.
        return true;
    }

    public static String decodeText(String text)
    {
        String decodedStr = "";
        
        try
        {
            Collections.emptyList();
            byte[] decodedArr = Base64.decode(text, Base64.DEFAULT);
            String decoded = new String(decodedArr);
            
            marker();
            String separator = "cc\u010d";
            
            ignore(separator, "cc\u010d");
            
            String[] splits = decoded.split(separator);
            
            SystemClock.elapsedRealtime();
            decodedStr = splits[1];
        }
        catch (Exception e)
        {
            marker();
            
            return text;
        }

        ViewConfiguration.getPressedStateDuration();
        marker();
        Collections.emptySet();
        marker();
        
        String s1 = "'";
        String s2 = "\\'";
        
        ignore(s1, s1);
        
        // Replaces backslash-apostrophe with apostrophe; the arguments read s2 then s1 because
        // here s1 holds the plain quote.
        decodedStr = decodedStr.replace(s2, s1);

        SystemClock.elapsedRealtime();
        marker();
        
        String s3 = "\\n";
        String s4 = "\n";
        
        ignore(s3, s3);
        marker();
        ViewConfiguration.getLongPressTimeout();
        
        decodedStr = decodedStr.replace(s3, s4);

        Thread.currentThread();
        marker();
        Thread.currentThread();
        marker();
        
        String s5 = "\\r";
        String s6 = "";
        
        ignore(s6, s6);
        
        decodedStr = decodedStr.replace(s5, s6);
        
        Collections.emptySet();
        marker();
            
        return decodedStr;
    }
    
    /**
     * Returns a constant and has no side effects.
     */
    public static String marker()
    {
        return "qpidag3ysoe";
    }
    
    public static void ignore(String g, String o)
    {
        
    }
}
