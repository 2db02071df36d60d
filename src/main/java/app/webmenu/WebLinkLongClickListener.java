/*
 * Shows the same long-press image menu as WebImageLongClickListener, but for the platform
 * android.webkit.WebView held by a TouchWebView, and hands selections to LinkMenuItemListener. Its
 * decodeLinkText helper follows the same Base64, split and unescape steps with a different
 * separator.
 */
package app.webmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Parcel;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.main.R;

import app.browser2.BrowserActivity;
import app.webview.TouchWebView;

import app.config.AppConfig;

/**
 * 网站长按事件(图片，系统WebView)
 */
public final class WebLinkLongClickListener implements View.OnLongClickListener
{
    /**
     * Typed as Activity but always a BrowserActivity, because the constructor only accepts one;
     * the permission check in onLongClick casts it back.
     */
    public final Activity activity;

    public final WebView webView;


    public WebLinkLongClickListener(BrowserActivity activity, TouchWebView webView)
    {
        this.activity = activity;
        this.webView = webView;

        placeholderLabel();
    }

    /** 用于代码混淆 **/
    public static String placeholderLabel()
    {
        return "m" + "x" + "k" + "u" + "i" + "4" + "5" + "0" + "p" + "c" + "b" + "x" + "s" + "r" + "g" + "2" + "h" + "z" + "m" + "2" + "r" + "7" + "3" + "n";
    }

    /** 用于代码混淆 **/
    public static void ignoreEntry(String startText, String lastText)
    {

    }
    
    /** 解码字符串 **/
    public static String decodeLinkText(String input)
    {
        String string;
        try
        {
            byte[] bytes = android.util.Base64.decode(input, android.util.Base64.DEFAULT);
            System.nanoTime();
            String decoded = new String(bytes);
            placeholderLabel();
            // Takes the text after the first separator; a missing separator or invalid Base64
            // makes the catch return the input as given.
            String[] parts = decoded.split("c\u00f9\u0107");
            Locale.getDefault();
            string = parts[1];
        }
        catch (Exception e)
        {
            placeholderLabel();
            return input;
        }

        TimeUnit.values();
        placeholderLabel();
        ignoreEntry("\\'", "\\'");
        placeholderLabel();
        ViewConfiguration.getPressedStateDuration();
        // Unescapes in order: backslash-quote becomes a quote, literal backslash-n becomes a
        // newline, then literal backslash-r is removed; for example it\'s\r\n becomes it's
        // followed by a newline.
        string = string.replace("\\'", "'");
        VelocityTracker.obtain();
        placeholderLabel();
        ignoreEntry("\\n", "\\n");
        placeholderLabel();
        ignoreEntry("\n", "\n");
        string = string.replace("\\n", "\n");
        Parcel.obtain();
        placeholderLabel();
        ViewConfiguration.getLongPressTimeout();
        placeholderLabel();
        ViewConfiguration.getLongPressTimeout();
        string = string.replace("\\r", "");
        TimeUnit.values();
        placeholderLabel();

        return string;
    }

    /** 长按事件：长按图片时弹出菜单 **/
    @Override
    public boolean onLongClick(View view) {
        //判断存储权限
        if(!(((BrowserActivity)this.activity).checkStoragePermission()))
            return false;

        // The hit result reflects the element under the last touch; if it is neither an image nor
        // an image inside a link, false leaves the press unconsumed for other handlers.
        final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        if(hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE &&
                hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
            return false;

        //功能未启用时不显示菜单
        if(!AppConfig.enabled)
            return true;

        // Reached only when storage permission is granted, the press hit an image and
        // AppConfig.enabled is true; AppConfig.prepare receives the activity before the dialog is
        // built.
        AppConfig.prepare(this.activity);

        //菜单数据准备
        String[] items = new String[]{
                this.activity.getString( R.string.b4),
                this.activity.getString( R.string.b8),
                this.activity.getString( R.string.b7),
                this.activity.getString( R.string.ai),
        };
        // The first of the four entries is preselected, and LinkMenuItemListener receives this
        // listener plus the hit result taken at press time; returning true afterwards marks the
        // press as consumed.
        final AlertDialog alertDialog = new AlertDialog.Builder(this.activity)
                .setSingleChoiceItems(items, 0, new LinkMenuItemListener(this, hitTestResult)).create();

        //显示菜单
        alertDialog.setCancelable(true);
        alertDialog.setTitle(this.activity.getString(R.string.b6));
        alertDialog.show();

        return true;
    }
}
