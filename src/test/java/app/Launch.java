/*
 * Runs the app once under Robolectric with native graphics, started the way the launcher would
 * start it. It lets the main looper settle and marks the page finished on whichever web view is
 * visible. It then prints the title, address bar, loaded URL, content visibility, any showing
 * dialog and the latest toast, and saves a PNG of the window. Nothing is asserted.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

import app.browser2.BrowserActivity;

// The README's start command: launches the app as Android would and prints what the screen shows.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        // The intent comes from the package manager's launcher entry, so the activity gets the
        // action and category a home screen would send.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start, resume and visible, so views are
        // attached and laid out before the looper is idled.
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, launcher).setup().get();
        // Idling the main looper for four seconds lets startup work that was posted with a delay
        // run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Only one engine is shown; when the system view is not VISIBLE, the X5 wrapper's view is
        // cast to WebView, which relies on getView() giving one here.
        WebView web = activity.systemWebView.getVisibility() == View.VISIBLE
                ? activity.systemWebView : (WebView) activity.x5WebView.getView();
        // Robolectric loads no real page, so onPageFinished is called by hand with the last URL
        // the shadow recorded.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // A second, longer idle lets work posted by the finish callback run before state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        System.out.println("title:       " + activity.titleView.getText());
        System.out.println("address bar: " + activity.urlEditText.getText());
        System.out.println("web view:    " + shadowOf(web).getLastLoadedUrl());
        System.out.println("content:     " + (activity.contentGroup.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        // The latest dialog may already be dismissed, so isShowing is checked before its title is
        // printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("dialog:      " + (dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle() : "none"));
        System.out.println("toast:       " + ShadowToast.getTextOfLatestToast());
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this needs the decor view to have been
        // laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so a target folder must exist
        // there; the stream is closed even if compression throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot:  target/screen.png");
    }
}
