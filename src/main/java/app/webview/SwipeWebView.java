/*
 * Extends BaseWebView with edge-swipe touch handling. Every event is first shown to an optional
 * external listener. Parent interception is blocked by default, but a gesture whose down point
 * lies left of a threshold lets the parent intercept its moves. canScrollHorizontally bases its
 * answer on the current scroll offset and scroll range, and the class carries its own copy of the
 * decodeText helper.
 */
package app.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.webmenu.ConfigHelper;

import app.base.BaseWebView;

import app.browser2.BrowserActivity;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class SwipeWebView extends BaseWebView {

    /**
     * Raw screen X of the latest ACTION_DOWN; every later move in the gesture is judged against
     * it.
     */
    public float startX;
    public View.OnTouchListener touchListener;

    public SwipeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        marker();
    }

    public static void checkPair(String first, String second) {
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes it
    public static String decodeText(String s) {
        try {
            ViewConfiguration.getPressedStateDuration();
            byte[] bytes = Base64.decode(s, Base64.DEFAULT);
            Thread.currentThread();
            String decoded = new String(bytes);
            marker();
            checkPair("\ue7c8\u01da\u0115", "\ue7c8\u01da\u0115");
            String[] parts = decoded.split("\ue7c8\u01da\u0115");
            TimeUnit.values();
            s = parts[1];
        } catch (Exception e) {
            marker();
            return s;
        }
        Calendar.getInstance();
        marker();
        checkPair("\\'", "\\'");
        marker();
        s = s.replace("\\'", "'");
        SystemClock.uptimeMillis();
        marker();
        SystemClock.uptimeMillis();
        marker();
        checkPair("\n", "\n");
        s = s.replace("\\n", "\n");
        Thread.yield();
        marker();
        checkPair("\\r", "\\r");
        marker();
        checkPair("", "");
        s = s.replace("\\r", "");
        System.currentTimeMillis();
        marker();
        return s;
    }

    public static String marker() {
        return "pc7hbks8jt9e2va0";
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The parent is barred from intercepting at the start of every event; only the move branch
        // can lift the bar.
        requestDisallowInterceptTouchEvent(true);
        if (this.touchListener != null) {
            // The listener's return value is ignored, so it can watch events but never consume
            // them; super always dispatches.
            this.touchListener.onTouch(this, event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                event.getRawY();
                this.startX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // The threshold is startupFlag / 5. For example, with startupFlag 1080 it is 216,
                // so a touch that went down at x 100 lets the parent take over the moves, while
                // one at x 300 keeps them here.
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
        // With scroll range 2000 and extent 1080, range is 920. A forward scroll is allowed only
        // while the offset is below 919, so an offset of 919 already counts as the end.
        int offset = computeHorizontalScrollOffset();
        int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        // A range of zero means the content fits the width, so neither direction can scroll.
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

    public void setWebViewPage(BrowserActivity webPageActivity) {
        marker();
    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        marker();
    }

    public void setParent(int pMachine) {
        marker();
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setOnTouchListenerWebview(View.OnTouchListener onTouchListenerWebview) {
        this.touchListener = onTouchListenerWebview;
        marker();
    }
}
