/*
 * A platform WebView with the same edge-swipe touch handling as SwipeWebView. Its constructor
 * makes it clickable and installs a WebTouchListener built with 2 and this view. A separate
 * listener stored in a field is called directly at the top of dispatchTouchEvent. Touches that
 * start left of startupFlag / 5 let the parent intercept moves, and others keep the parent out.
 * The class also has its own decodeText helper.
 */
package app.webview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import app.webmenu.ConfigHelper;

import tasks.WebTouchListener;

import java.util.concurrent.TimeUnit;

import app.browser2.BrowserActivity;

public class TouchWebView extends WebView {

    /**
     * Raw X of the gesture's down point, kept for the move checks that follow.
     */
    public float startX;
    /**
     * Separate from the WebTouchListener installed through setOnTouchListener; this one is called
     * by hand in dispatchTouchEvent.
     */
    public View.OnTouchListener touchListener;

    public TouchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnTouchListener(new WebTouchListener(2, this));
        marker();
    }

    public static String marker() {
        return "gi5a02of5yfpgd5roxzqo1aticn8k5urn7hok";
    }

    public static void checkPair(String first, String second) {
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes it
    public static String decodeText(String s) {
        try {
            Resources.getSystem();
            byte[] bytes = Base64.decode(s, Base64.DEFAULT);
            String decoded = new String(bytes);
            marker();
            Thread.currentThread();
            String[] parts = decoded.split("df\u0101");
            Runtime.getRuntime();
            s = parts[1];
        } catch (Exception e) {
            // On any decoding or splitting error the input comes back unchanged.
            marker();
            return s;
        }
        marker();
        TimeUnit.values();
        marker();
        checkPair("'", "'");
        // Only escaped single quotes are restored here; unescaped quotes already in the text pass
        // through as they are.
        s = s.replace("\\'", "'");
        Thread.currentThread();
        marker();
        checkPair("\\n", "\\n");
        marker();
        checkPair("\n", "\n");
        s = s.replace("\\n", "\n");
        marker();
        checkPair("\\r", "\\r");
        marker();
        checkPair("", "");
        s = s.replace("\\r", "");
        ViewConfiguration.getLongPressTimeout();
        marker();
        return s;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Parent interception is blocked up front on every event; an ACTION_MOVE from a left-edge
        // gesture may lift the bar again.
        requestDisallowInterceptTouchEvent(true);
        if (this.touchListener != null) {
            // The listener runs before super and its boolean result is ignored, so it cannot stop
            // normal dispatch.
            this.touchListener.onTouch(this, event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                event.getRawY();
                this.startX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: with startupFlag 720 the cut-off is 144, so a down at x 50 lets the
                // parent intercept, and one at x 200 does not.
                if (this.startX < ((ConfigHelper.startupFlag * 1.0f) / 5.0f)) {
                    requestDisallowInterceptTouchEvent(false);
                } else {
                    requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        marker();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        int offset = computeHorizontalScrollOffset();
        // Range is the scrollable overshoot: total range minus visible extent. A value of 0 means
        // nothing can scroll horizontally.
        int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range == 0) {
            return false;
        }
        if (direction < 0) {
            if (offset > 0) {
                return true;
            }
            return false;
        } else if (offset < range - 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        marker();
    }

    public void setOnTouchListenerWebview(View.OnTouchListener onTouchListenerWebview) {
        // Overwrites any earlier listener; null turns off the call in dispatchTouchEvent.
        this.touchListener = onTouchListenerWebview;
        marker();
    }

    public void setWebViewPage(BrowserActivity webPageActivity) {
        marker();
    }

    public void setParent(int pMachine) {
        marker();
    }
}
