/*
 * Launch tests for the main screen: start loads the configured home URL with a query string and
 * keeps the content hidden until finishPage, after which the content shows, the loading view hides
 * and mixed content is refused. The activity stays registered on EventBus until destroyed. The
 * same path is checked with the x5 web view flag and with a comma-separated home URL.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebSettings;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import app.config.AppConfig;

public class StartTest extends AppTest {

    @Test
    public void launcherLoadsHomePageWithParameterAndShowsContentAfterPage() {
        start();
        // The trailing ? in the prefix means a query string is appended to the home URL.
        assertTrue(shadowOf(web()).getLastLoadedUrl().startsWith(AppConfig.homeUrl + "?"));
        assertEquals(View.GONE, activity.contentGroup.getVisibility());
        finishPage();
        assertEquals(View.VISIBLE, activity.contentGroup.getVisibility());
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web().getSettings().getMixedContentMode());
        assertTrue(EventBus.getDefault().isRegistered(activity));
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }

    @Test
    public void x5WebViewStartsTheSameWay() {
        AppConfig.x5WebView = true;
        start();
        assertEquals(View.GONE, activity.systemWebView.getVisibility());
        assertTrue(shadowOf(web()).getLastLoadedUrl().startsWith(AppConfig.homeUrl + "?"));
        finishPage();
        assertEquals(View.VISIBLE, activity.contentGroup.getVisibility());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web().getSettings().getMixedContentMode());
    }

    @Test
    public void commaListPicksOneHomeUrl() {
        AppConfig.homeUrl = "http://localhost:8080/a,http://localhost:8080/b";
        start();
        String loaded = shadowOf(web()).getLastLoadedUrl();
        // Either entry passes, since only one of the two comma-separated URLs is loaded, followed
        // by its own query string.
        assertTrue(loaded, loaded.startsWith("http://localhost:8080/a?") || loaded.startsWith("http://localhost:8080/b?"));
    }
}
