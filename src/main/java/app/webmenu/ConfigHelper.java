/*
 * Holds shared helpers for the browser screens: a lazily created static map of configuration
 * entries, a Base64 string decoder, a message display routine and the wiring of the main
 * activity's buttons. The static initializer runs once, when the class is first used. It fills
 * firstStrings and secondStrings by passing each segment through decodeSegment and then
 * StringDecoder.decode. bindPanel needs a BrowserActivity. It shows the splash view, gives the
 * left button a PanelClickListener that carries the URL and clicks it at once, then gives the
 * centre and right buttons NavigationClickListeners with codes 1 and 2.
 */
package app.webmenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;
import java.util.HashMap;

import app.bridge.NavigationClickListener;
import app.browser2.BrowserActivity;
import app.browser2.StringDecoder;
import app.tasks.DispatchTask;
import app.tasks.PanelClickListener;

/**
 * 应用工具类
 * 存储配置变量值，显示消息提示，绑定主页面控制元件
 */
public abstract class ConfigHelper
{
    /** 存储配置文件中的变量值 **/
    public static HashMap valueMap;

    /** 存储配置文件中的变量值 **/
    public static void storeConfigEntry(String key, String value)
    {
        // The map is created on the first call, so valueMap stays null until some entry is stored
        // and readers must allow for that; as a raw HashMap it accepts null keys and null values.
        if(valueMap == null)
            valueMap = new HashMap();

        // The first value stored for a key wins: a later call with the same key returns without
        // changing the map.
        if(valueMap.containsKey(key))
        {
            emptyText();
            return;
        }

        // A null value is stored as is under the key; only non-null values go through the parsing
        // below.
        if(value != null)
        {
            emptyText();
            noopPair("\u003d", "\u003d");
            // When the value contains an equals sign, only the text after the first one is kept,
            // with every double quote and closing square bracket removed; for example name="abc]"
            // splits with limit 2 into name and "abc]", and the stored value becomes abc.
            if(value.contains("\u003d"))
            {
                String values[] = value.split("\u003d", 2);
                if(values == null || values.length < 2)
                {
                    emptyText();
                    return;
                }
                else
                {
                    emptyText();
                    noopPair("\"", "\"");
                    emptyText();
                    value = values[1].replace("\"", "");
                    emptyText();
                    SystemClock.uptimeMillis();
                    value = value.replace("]", "");
                    valueMap.put(key, value);
                }
            }
            else
                valueMap.put(key, value);
        }
        else
            valueMap.put(key, value);

        emptyText();
    }

    /** 用于代码混淆 **/
    public static String emptyText()
    {
        return "";
    }

    /** 解码字符串 **/
    public static String decodeSegment(String segment)
    {
        String string;
        try
        {
            ViewConfiguration.getPressedStateDuration();
            // Base64-decodes the segment with the default flags, builds a String with the platform
            // default charset, splits it and keeps the element at index 1.
            final byte[] bytes = android.util.Base64.decode(segment, android.util.Base64.DEFAULT);
            SystemClock.elapsedRealtime();
            String decoded = new String(bytes);
            emptyText();
            noopPair("", "");
            String[] parts = decoded.split("");
            ViewConfiguration.getLongPressTimeout();
            string = parts[1];
        }
        catch (Exception e)
        {
            // Any failure, such as input that is not valid Base64 or a split with fewer than two
            // parts, returns the segment unchanged, so callers get either the decoded piece or
            // their own input back.
            emptyText();
            return segment;
        }

        System.currentTimeMillis();
        emptyText();
        noopPair("\\'", "\\'");
        emptyText();
        ViewConfiguration.getPressedStateDuration();
        // Turns each backslash-quote pair into a plain single quote, so it\'s becomes it's.
        string = string.replace("\\'", "'");
        System.nanoTime();
        emptyText();
        SystemClock.elapsedRealtime();
        emptyText();
        ViewConfiguration.getPressedStateDuration();
        string = string.replace("", "\n");
        SystemClock.elapsedRealtime();
        emptyText();
        Calendar.getInstance();
        emptyText();
        System.currentTimeMillis();
        string = string.replace("", "");
        System.nanoTime();
        emptyText();

        return string;
    }


    /**
     * Five decoded strings, set once by the static initializer; the array reference is final but
     * its slots can still be written by any code.
     */
    public static final String[]  firstStrings;
    public static final String[]  secondStrings;

    /**
     * Runs once at class initialization; an exception thrown by any decode step here fails the
     * initialization and leaves ConfigHelper unusable.
     */
    static
    {
        emptyText();
        noopPair("", "");
        String[] strings = new String[5];
        // Slots 3 and 4 are decoded before slots 0 to 2 but placed in the array after them, so
        // decoding order differs from index order.
        String fourth = StringDecoder.decode(decodeSegment(""));
        emptyText();
        noopPair("", "");
        String fifth = StringDecoder.decode(decodeSegment(""));
        emptyText();
        SystemClock.uptimeMillis();
        strings[0] = StringDecoder.decode(decodeSegment(""));
        emptyText();
        noopPair("", "");
        strings[1] = StringDecoder.decode(decodeSegment(""));
        emptyText();
        Resources.getSystem();
        strings[2] = StringDecoder.decode(decodeSegment(""));
        strings[3] = fourth;
        strings[4] = fifth;
        firstStrings = strings;
        emptyText();
        Runtime.getRuntime();

        String[] moreStrings = new String[18];
        moreStrings[0] = StringDecoder.decode(decodeSegment(""));
        emptyText();
        Calendar.getInstance();
        moreStrings[1] = StringDecoder.decode(decodeSegment(""));
        emptyText();
        noopPair("", "");
        moreStrings[2] = StringDecoder.decode(decodeSegment(""));
        emptyText();
        ViewConfiguration.getLongPressTimeout();
        moreStrings[3] = StringDecoder.decode(decodeSegment(""));
        emptyText();
        noopPair("", "");
        moreStrings[4] = StringDecoder.decode(decodeSegment(""));
        emptyText();
        Thread.yield();
        moreStrings[5] = StringDecoder.decode(decodeSegment(""));
        emptyText();
        Parcel.obtain();
        moreStrings[6] = StringDecoder.decode(decodeSegment(""));
        emptyText();
        noopPair("", "");
        moreStrings[7] = StringDecoder.decode(decodeSegment(""));
        emptyText();
        VelocityTracker.obtain();
        moreStrings[8] = StringDecoder.decode(decodeSegment(""));
        emptyText();
        noopPair("", "");
        moreStrings[9] = StringDecoder.decode(decodeSegment(""));
        emptyText();
        noopPair("", "");
        moreStrings[10] = StringDecoder.decode(decodeSegment(""));
        emptyText();
        Calendar.getInstance();
        moreStrings[11] = StringDecoder.decode(decodeSegment(""));
        emptyText();
        noopPair("", "");
        moreStrings[12] = StringDecoder.decode(decodeSegment(""));
        emptyText();
        noopPair("", "");
        moreStrings[13] = StringDecoder.decode(decodeSegment(""));
        emptyText();
        ViewConfiguration.getLongPressTimeout();
        moreStrings[14] = StringDecoder.decode(decodeSegment(""));
        emptyText();
        moreStrings[15] = StringDecoder.decode(decodeSegment(""));
        emptyText();
        Calendar.getInstance();
        moreStrings[16] = StringDecoder.decode(decodeSegment(""));
        emptyText();
        Parcel.obtain();
        moreStrings[17] = StringDecoder.decode(decodeSegment(""));
        secondStrings = moreStrings;
        emptyText();
    }

    public static int startupFlag;

    /** 消息提示 **/
    public static void showMessage(Context context, String str)
    {
        // From an Activity the message goes to DispatchTask with code 0x0D and runs on the UI
        // thread; any other Context shows a long Toast directly, which then needs a thread that
        // has a Looper.
        if(context instanceof Activity)
            ((Activity)context).runOnUiThread(new DispatchTask(context, str, 0x0D));
        else
            android.widget.Toast.makeText(context, str, android.widget.Toast.LENGTH_LONG).show();

        emptyText();
    }

    /** 绑定主页面控制元件 **/
    public static void bindPanel(Context context, final String url)
    {
        //显示启动视图
        ((BrowserActivity)context).splashView.setVisibility(View.VISIBLE);
        ((BrowserActivity)context).actionButtonLeft.setOnClickListener(new PanelClickListener((BrowserActivity)context, url,0x02));
        ((BrowserActivity)context).actionButtonLeft.performClick();

        //注册点击事件
        ((BrowserActivity)context).actionButton.setOnClickListener(new NavigationClickListener((BrowserActivity)context, 0x01));

        //注册点击事件
        ((BrowserActivity)context).actionButtonRight.setOnClickListener(new NavigationClickListener((BrowserActivity)context, 0x02));

        emptyText();
    }

    /** 用于代码混淆 **/
    public static void noopPair(String startStr, String lastStr)
    {

    }
}
