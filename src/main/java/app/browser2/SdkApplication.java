/*
 * Process-wide setup that runs before any activity. It publishes the application instance, a
 * main-looper Handler that other classes post UI work to, and the main thread id. It also seeds
 * ConfigHelper.startupFlag with the screen width in pixels.
 */
package app.browser2;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import app.webmenu.ConfigHelper;

public class SdkApplication extends Application {

    public static SdkApplication instance;

    public static Handler mainHandler;

    public static int mainThreadId;

    public static boolean enabled;

    public static boolean ready;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        mainThreadId = android.os.Process.myTid();
        ConfigHelper.startupFlag = getResources().getDisplayMetrics().widthPixels;
    }
}
