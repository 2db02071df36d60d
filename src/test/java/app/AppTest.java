package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.browser2.BrowserActivity;
import app.config.AppConfig;

// Shared start for the app's tests: the launcher intent, the countdown, and settings restored after each test.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private final Map<Field, Object> settings = new HashMap<>();
    public BrowserActivity activity;
    public ActivityController<BrowserActivity> controller;

    @Before
    public void saveSettings() throws Exception {
        for (Field field : AppConfig.class.getFields()) {
            if (!Modifier.isFinal(field.getModifiers())) {
                settings.put(field, field.get(null));
            }
        }
    }

    @After
    public void restoreSettings() throws Exception {
        for (Map.Entry<Field, Object> entry : settings.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
        if (activity != null && EventBus.getDefault().isRegistered(activity)) {
            EventBus.getDefault().unregister(activity);
        }
    }

    // Starts the app as Android does and runs the main looper past the start countdown.
    public BrowserActivity start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        controller = Robolectric.buildActivity(BrowserActivity.class, launcher).setup();
        activity = controller.get();
        idle(4000);
        return activity;
    }

    // The Android web view that stands behind the screen's current web view (the X5 view wraps one).
    public WebView web() {
        return activity.currentWebView == activity.systemWebView ? activity.systemWebView : (WebView) activity.x5WebView.getView();
    }

    // The page in the web view finishes loading, as the device would report it.
    public void finishPage() {
        shadowOf(web()).getWebViewClient().onPageFinished(web(), shadowOf(web()).getLastLoadedUrl());
        idle(6000);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
