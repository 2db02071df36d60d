package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.browser2.BrowserActivity;
import app.config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLoadsHomePageAndShowsContent() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        String loaded = shadowOf(activity.systemWebView).getLastLoadedUrl();
        System.out.println("loaded " + loaded);
        assertTrue(loaded.startsWith(AppConfig.homeUrl + "?"));
        assertEquals(View.GONE, activity.contentGroup.getVisibility());
        shadowOf(activity.systemWebView).getWebViewClient().onPageFinished(activity.systemWebView, loaded);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, activity.contentGroup.getVisibility());
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
    }
}
