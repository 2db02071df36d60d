/*
 * Background task that reads a URL over HTTP line by line and then, on the UI thread, either binds
 * the text into a panel or shows an error message. Run it off the main thread, because the network
 * read blocks; only the final step is posted back to the activity.
 */
package app.webmenu;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import app.browser2.BrowserActivity;
import app.main.R;

public final class PageLoader implements Runnable {
    public final BrowserActivity activity;
    public final String url;
    public final boolean silent;

    public PageLoader(BrowserActivity activity, String url, boolean silent) {
        this.activity = activity;
        this.url = url;
        this.silent = silent;
    }

    @Override
    public void run() {
        StringBuilder page = new StringBuilder();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so a body of "a\nb" is stored as "ab".
                page.append(line);
            }
            reader.close();
            conn.disconnect();
        } catch (Exception e) {
            // Any failure, even partway through reading, discards the partial text so the UI step
            // sees an empty result.
            page.setLength(0);
        }
        // Trimming makes whitespace-only content count as empty.
        final String found = page.toString().trim();
        activity.runOnUiThread(() -> {
            if (!found.isEmpty()) {
                ConfigHelper.bindPanel(activity, found);
            } else if (!silent) {
                ConfigHelper.showMessage(activity, activity.getString(R.string.c0));
            }
        });
    }
}
