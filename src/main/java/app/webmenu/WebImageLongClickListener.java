/*
 * Handles long presses on the com.tencent.smtt WebView. When storage permission is granted and the
 * press lands on an image, it shows a cancelable single-choice dialog of four entries, and
 * ImageMenuItemListener handles the selection. A static decodeText helper Base64-decodes a string,
 * keeps the part after a fixed separator and unescapes quotes and line breaks.
 */
package app.webmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.main.R;

import app.browser2.BrowserActivity;
import app.webview.SwipeWebView;

import app.config.AppConfig;

/**
 * 网站长按事件(图片)
 */
public final class WebImageLongClickListener implements View.OnLongClickListener
{
    /**
     * Typed as Activity but always a BrowserActivity, since the only constructor takes one;
     * onLongClick relies on this when it casts back.
     */
    public final Activity activity;

    public final WebView webView;

    public WebImageLongClickListener(BrowserActivity activity, SwipeWebView webView)
    {
        this.activity = activity;
        this.webView = webView;

        placeholderText();
    }

    /** 解码字符串 **/
    public static String decodeText(String encodeStr)
    {
        String string;
        try
        {
            byte[] bytes = android.util.Base64.decode(encodeStr, android.util.Base64.DEFAULT);
            Locale.getDefault();
            String decoded = new String(bytes);
            placeholderText();
            // Keeps the piece after the first separator; a missing separator leaves no index 1,
            // and the catch then returns the input unchanged, as it does for invalid Base64.
            string = decoded.split("ee\u0105")[1];
        }
        catch (Exception e)
        {
            placeholderText();
            return encodeStr;
        }

        Collections.emptyList();
        placeholderText();
        noopPair("\\'", "\\'");
        placeholderText();
        Executors.defaultThreadFactory();
        string = string.replace("\\'", "'");
        placeholderText();
        noopPair("\\n", "\\n");
        placeholderText();
        Thread.yield();
        // A literal backslash-n becomes a newline and a literal backslash-r is dropped, so the
        // text a\r\nb ends up as a, a newline, then b.
        string = string.replace("\\n", "\n");
        System.currentTimeMillis();
        placeholderText();
        noopPair("\\r", "\\r");
        placeholderText();
        SystemClock.uptimeMillis();
        string = string.replace("\\r", "");
        placeholderText();

        return string;
    }

    /** 用于代码混淆 **/
    public static String placeholderText()
    {
        return "u"+"t"+"l"+"p"+"u"+"q"+"g"+"3"+"b"+"x"+"o"+"p"+"e"+"4"+"k"+"b"+"b"+"x"+"1"+"a"+"6"+"h";
    }

    /** 用于代码混淆 **/
    public static void noopPair(String startStr, String lastStr)
    {

    }

    /** 长按事件：长按图片时弹出菜单 **/
    @Override
    public boolean onLongClick(View view) {
        //判断存储权限
        if(!(((BrowserActivity)this.activity).checkStoragePermission()))
            return false;

        // The hit test describes the element under the last touch; anything other than an image or
        // an image inside a link returns false, so the press is not consumed.
        final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        if(hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE &&
                hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
            return false;

        //功能未启用时不显示菜单
        if(!AppConfig.enabled)
            return true;

        AppConfig.prepare(this.activity);

        //菜单数据准备
        String[] items = new String[]{
                this.activity.getString( R.string.b4),
                this.activity.getString( R.string.b8),
                this.activity.getString( R.string.b7),
                this.activity.getString( R.string.ai),
        };
        // The first item is preselected, and ImageMenuItemListener gets this listener plus the hit
        // result captured now, so the chosen action applies to the pressed image; when
        // AppConfig.enabled is false the method has already returned true with no menu.
        final AlertDialog alertDialog = new AlertDialog.Builder(this.activity)
                .setSingleChoiceItems(items, 0, new ImageMenuItemListener(this, hitTestResult)).create();

        //显示菜单
        alertDialog.setCancelable(true);
        alertDialog.setTitle(this.activity.getString(R.string.b6));
        alertDialog.show();

        return true;
    }
}
