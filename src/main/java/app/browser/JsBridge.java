/*
 * Exposes methods to page JavaScript through a WebView JavaScript interface tied to a
 * WebViewConfigurator. down hands a data URL and name to a DownloadTask posted onto the hosting
 * activity's UI thread. getSource sets the global SdkApplication.enabled flag when the page
 * reports one of two fixed values, and decodeText turns the stored Base64 constants back into
 * text.
 */
package app.browser;

import android.content.Context;
import android.content.res.Resources;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.browser2.SdkApplication;
import app.browser2.BrowserActivity;

public final class JsBridge
{
    public final WebViewConfigurator host;

    public JsBridge(WebViewConfigurator host)
    {
        this.host = host;
        marker();
    }

    @JavascriptInterface
    public void down(final String dataUrl, final String fileName)
    {
        // WebView calls JavascriptInterface methods on a background thread, so the task is posted
        // to the UI thread; the context must be a BrowserActivity or the cast throws.
        Context context = host.context;
        ((BrowserActivity) context).runOnUiThread
        (
            new DownloadTask(context, fileName, dataUrl, 0)
        );
        marker();
    }

    @JavascriptInterface
    public void getSource(String htmlCode)
    {
        // update the enabled flag when the page reports one of the known values
        marker();

        String msg = decodeText("x5bHlsSTZGbEkXRydWVkZsSRw7zHmMST");

        // By input: text equal to msg sets enabled to true; text equal to the second decoded
        // constant sets it to false, since msg differs from htmlCode in this branch; any other
        // text leaves the flag unchanged.
        if (!msg.equals(htmlCode))
        {
            marker();
            ignore("w7ltfXKdUqGZLxVgr1UoHuRQn5IQjJPR", "w7ltfXKdUqGZLxVgr1UoHuRQn5IQjJPR");

            if (decodeText("w7ltfXKdUqGZLxVgr1UoHuRQn5IQjJPR").equals(htmlCode))
            {
                SdkApplication.enabled = msg.equals(htmlCode);
            }
        }
        else
        {
            SdkApplication.enabled = msg.equals(htmlCode);
        }

        marker();
    }

    @JavascriptInterface
    public void openImage(String url)
    {
        marker();
    }

    public static String decodeText(String text)
    {
        String decodedStr = "";

        try
        {
            Thread.currentThread().toString();

            byte[] decodedArr = Base64.decode(text, Base64.DEFAULT);

            decodedStr = new String(decodedArr);

            marker();
            String separator = "df\u0111";

            ignore(separator, "df\u0111");

            // String.split treats the separator as a regex, which changes nothing here since it
            // has no special characters; splits[1] is the text between the first and second
            // separator.
            String[] splits = decodedStr.split(separator);

            Collections.emptyList();

            decodedStr = splits[1];
        }
        catch (Exception e)
        {
            marker();

            return text;
        }

        Thread.currentThread().toString();

        marker();
        String s1 = "\\'";
        String s2 = "'";

        ignore(s1, s1);

        marker();

        ignore(s2, s2);

        decodedStr = decodedStr.replace(s1, s2);

        Collections.emptyList();
        marker();

        String s3 = "\\n";
        String s4 = "\n";

        Collections.emptyList();
        marker();

        decodedStr = decodedStr.replace(s3, s4);

        marker();

        TimeUnit.values();
        marker();

        String s5 = "\\r";
        String s6 = "";
        Runtime.getRuntime().toString();

        // Removes each escaped r pair, a backslash followed by r, after the quote and newline
        // escapes were already converted.
        decodedStr = decodedStr.replace(s5, s6);

        Resources.getSystem().toString();
        marker();

        return decodedStr;
    }

    public static String marker()
    {
        return "pmgzyvtk898on8utyxbxjy17t";
    }

    public static void ignore(String g, String o)
    {

    }

}
