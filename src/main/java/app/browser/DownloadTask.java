/*
 * Saves a data URL from a web page as a file on device storage, as a Runnable that the caller
 * schedules. run first resolves its messages, path prefixes and name alphabet through decodeText,
 * then strips directory parts from the requested name with fileNameOnly. It checks storage
 * permission through the hosting BrowserActivity. When no name was given, it builds a random one
 * whose extension comes from the data URL's MIME type. It then writes the Base64 payload with
 * AppConfig.saveBase64, may rename the file to a detected type, and reports the final path.
 * Exceptions inside the save are caught and shown as a message through ConfigHelper rather than
 * thrown.
 */
package app.browser;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;

import app.main.R;

import app.browser2.BrowserActivity;
import app.browser2.StringDecoder;

import app.permission.PermissionCompat;
import app.config.AppConfig;
import app.files.FileTypeDetector;
import app.network.NetworkConfig;
import app.webmenu.ConfigHelper;

/**
 * Each instance carries one download request; run reads the fields but never changes them and
 * works on local copies of the name and data URL.
 */
public final class DownloadTask implements Runnable
{
    /**
     * Selects the switch branch in run; value 0 and every other value lead through identical save
     * steps, so the result does not depend on it.
     */
    public final int action;
    public final Context context;
    /**
     * Name requested by the page; it may contain directory parts, which run strips, or be empty,
     * in which case run makes up a name.
     */
    public final String fileName;
    /**
     * Expected in the form data:<mime>;base64,<payload>; run parses the MIME type from between ':'
     * and ';' and writes the part after the first ','.
     */
    public final String dataUrl;
    
    public DownloadTask(Context context, String fileName, String dataUrl, int action)
    {
        this.action = action;
        
        this.context = context;
        
        this.fileName = fileName;
        this.dataUrl = dataUrl;
        marker();
    }

    @Override
    public final void run()
    {
        marker();
        ignore("", "");
        // Message texts, path prefixes and the random-name alphabet all come from decodeText,
        // which returns its argument unchanged when decoding fails, so each value is whatever that
        // method yields.
        String alphabet = StringDecoder.decodeUrlText(decodeText(""));
        marker();
        Runtime.getRuntime();
        String namePrefix = StringDecoder.decodeUrlText(decodeText(""));
        marker();
        Locale.getDefault();
        String savePathPrefix = StringDecoder.decodeUrlText(decodeText(""));
        marker();
        String outOfMemoryMessage = StringDecoder.decodeUrlText(decodeText(""));
        marker();
        Calendar.getInstance();
        String downloadDirPath = StringDecoder.decodeUrlText(decodeText(""));
        marker();
        System.currentTimeMillis();
        marker();
        Looper.getMainLooper();
        // Shadows the field so the payload can be trimmed locally without changing the task's own
        // state.
        String dataUrl = this.dataUrl;
        marker();
        ignore(".", ".");
        marker();
        ignore("", "");
        String failedMessage = StringDecoder.decodeUrlText(decodeText(""));
        marker();
        ignore("", "");
        String companionPermission = StringDecoder.decodeUrlText(decodeText(""));
        marker();
        VelocityTracker.obtain();
        // Reduced to its last path element, so a name like ../../x.png becomes x.png; a null name
        // makes the equals check below throw, which the catch reports with exceptionMessage.
        String fileName = fileNameOnly(this.fileName);
        marker();
        ignore("", "");
        String exceptionMessage = StringDecoder.decodeUrlText(decodeText(""));
        marker();
        ignore("", "");
        String permission = StringDecoder.decodeUrlText(decodeText(""));
        marker();
        System.currentTimeMillis();
        marker();
        String genericSuffix = StringDecoder.decodeUrlText(decodeText(""));
        
        // Both branches run the same steps; the labelled block save lets an early failure jump
        // straight to the marker call and return.
        switch (action)
        {
            case 0:
            {
                save:
                {
                    try
                    {
                        // Lollipop is API 21, so the request is made only from API 22 up; it asks
                        // for both permissions together but does not wait for the answer, so this
                        // run goes on with whatever checkStoragePermission reports now.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                                && PermissionCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                        {
                            PermissionCompat.requestPermissions(
                                    (Activity) context, new String[] { companionPermission, permission });
                        }
                        
                        // When storage access is not granted, nothing is saved and no message is
                        // shown.
                        if (((BrowserActivity) context).checkStoragePermission())
                        {
                            if (fileName.equals(""))
                            {
                                // indexOf(':') is taken on the whole URL, which matches the
                                // trimmed string because ':' comes before ';'; for
                                // data:image/png;base64,AAAA the first substring is data:image/png
                                // and the second starts at index 5, giving image/png. A URL
                                // without ';' makes indexOf return -1 and substring throw, which
                                // the catch reports.
                                String mimeType = dataUrl.substring(0, dataUrl.indexOf(";"))
                                        .substring(dataUrl.indexOf(":") + 1);
                                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                
                                // MimeTypeMap has no extension for an unknown type, so no name can
                                // be built and the save stops with the failure message.
                                if (extension == null)
                                {
                                    ConfigHelper.showMessage(context, failedMessage);
                                    
                                    break save;
                                }
                                
                                // random name: prefix + 4 chars + extension
                                StringBuilder builder = new StringBuilder();
                                Random random = new Random();
                                StringBuilder sb = new StringBuilder(4);
                            
                                // nextInt(36) yields 0 to 35, so the alphabet must hold at least
                                // 36 characters or charAt throws and the catch reports it.
                                for (int i = 0; i < 4; i++)
                                     sb.append(alphabet.charAt(random.nextInt(36)));
                            
                                // For extension png this gives namePrefix, four random characters,
                                // then .png; generated names are not checked against files that
                                // already exist.
                                fileName = builder.append(new StringBuilder(namePrefix).append(sb).toString())
                                        .append(".").append(extension).toString();
                            }
                            
                            // Only supplied names can lack a dot here, since generated ones always
                            // contain one; such names are rejected with the failure message.
                            if (fileName.contains("."))
                            {
                                // keep only the base64 payload after the comma
                                if (dataUrl.contains(","))
                                {
                                    try
                                    {
                                        // Copies everything after the first comma; for a large URL
                                        // this copy can exhaust memory, and that is caught on its
                                        // own because OutOfMemoryError is an Error and would pass
                                        // the Exception catch below.
                                        dataUrl = dataUrl.substring(dataUrl.indexOf(",") + 1);
                                    }
                                    catch (OutOfMemoryError e)
                                    {
                                        ConfigHelper.showMessage(context, outOfMemoryMessage);
                                        
                                        break save;
                                    }
                                }
                                
                                // The folder is created when missing, but the result of mkdirs is
                                // not checked.
                                File file = new File(downloadDirPath);
                                
                                if (!file.exists())
                                    file.mkdirs();
                                
                                // The path joins savePathPrefix and the name directly, so the
                                // prefix must end with a path separator.
                                String filePath = savePathPrefix + fileName;
                                
                                // If this throws an Exception, the outer catch reports it with
                                // exceptionMessage.
                                AppConfig.saveBase64(dataUrl, filePath);
                                
                                // replace the generic suffix with the detected file type
                                if (filePath.endsWith(genericSuffix))
                                {
                                    new FileTypeDetector(context);
                                    // Drops exactly the suffix's length from the end and appends a
                                    // dot plus the detected extension; a 20-character path ending
                                    // in a 4-character suffix keeps its first 16 characters.
                                    String renamedPath = filePath.substring(0, filePath.length() - genericSuffix.length())
                                            + "." + FileTypeDetector.detectExtension(new File(filePath));
                                    
                                    // filePath switches only when the rename succeeds, so the
                                    // message and the saved-file callback name the path the file
                                    // actually ended up at.
                                    if (new File(filePath).renameTo(new File(renamedPath)))
                                        filePath = renamedPath;
                                }
                                
                                // R.string.ar serves as a format string with the final path as its
                                // argument.
                                ConfigHelper.showMessage(context, String.format(context.getString(R.string.ar), filePath));
                                
                                NetworkConfig.onFileSaved(context, new File(filePath));
                            }
                            else
                            {
                                ConfigHelper.showMessage(context, failedMessage);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Covers parsing, the context casts, the permission calls and writing; the
                        // user sees exceptionMessage and run ends normally.
                        ConfigHelper.showMessage(context, exceptionMessage);
                    }
                }
                
                marker();
                return;
            }
            // Repeats case 0 step for step; a change to one branch must be made to the other to
            // keep both actions behaving alike.
            default:
            {
                save:
                {
                    try
                    {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                                && PermissionCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                        {
                            PermissionCompat.requestPermissions(
                                    (Activity) context, new String[] { companionPermission, permission });
                        }
                        
                        if (((BrowserActivity) context).checkStoragePermission())
                        {
                            if (fileName.equals(""))
                            {
                                String mimeType = dataUrl.substring(0, dataUrl.indexOf(";"))
                                        .substring(dataUrl.indexOf(":") + 1);
                                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                
                                if (extension == null)
                                {
                                    ConfigHelper.showMessage(context, failedMessage);
                                    
                                    break save;
                                }
                                
                                // random name: prefix + 4 chars + extension
                                StringBuilder builder = new StringBuilder();
                                Random random = new Random();
                                StringBuilder sb = new StringBuilder(4);
                            
                                for (int i = 0; i < 4; i++)
                                     sb.append(alphabet.charAt(random.nextInt(36)));
                            
                                fileName = builder.append(new StringBuilder(namePrefix).append(sb).toString())
                                        .append(".").append(extension).toString();
                            }
                            
                            if (fileName.contains("."))
                            {
                                // keep only the base64 payload after the comma
                                if (dataUrl.contains(","))
                                {
                                    try
                                    {
                                        dataUrl = dataUrl.substring(dataUrl.indexOf(",") + 1);
                                    }
                                    catch (OutOfMemoryError e)
                                    {
                                        ConfigHelper.showMessage(context, outOfMemoryMessage);
                                        
                                        break save;
                                    }
                                }
                                
                                File file = new File(downloadDirPath);
                                
                                if (!file.exists())
                                    file.mkdirs();
                                
                                String filePath = savePathPrefix + fileName;
                                
                                AppConfig.saveBase64(dataUrl, filePath);
                                
                                // replace the generic suffix with the detected file type
                                if (filePath.endsWith(genericSuffix))
                                {
                                    new FileTypeDetector(context);
                                    String renamedPath = filePath.substring(0, filePath.length() - genericSuffix.length())
                                            + "." + FileTypeDetector.detectExtension(new File(filePath));
                                    
                                    if (new File(filePath).renameTo(new File(renamedPath)))
                                        filePath = renamedPath;
                                }
                                
                                ConfigHelper.showMessage(context, String.format(context.getString(R.string.ar), filePath));
                                
                                NetworkConfig.onFileSaved(context, new File(filePath));
                            }
                            else
                            {
                                ConfigHelper.showMessage(context, failedMessage);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        ConfigHelper.showMessage(context, exceptionMessage);
                    }
                }
                
                marker();
                return;
            }
        }
    }
    
    /**
     * Base64-decodes the text, splits it on a separator and keeps the second piece, then applies
     * three string replacements in turn; any exception during decoding or splitting, including a
     * missing second piece, returns the input unchanged.
     */
    public static String decodeText(String text)
    {
        String decodedStr = "";

        try
        {
            Executors.defaultThreadFactory();

            byte[] decodedArr = Base64.decode(text, Base64.DEFAULT);
            Collections.emptySet();

            String decoded = new String(decodedArr);

            marker();

            String s5 = "";
            String s6 = "";

            ignore(s5, s5);

            String[] splits = decoded.split(s6);

            ViewConfiguration.getLongPressTimeout();

            // Throws ArrayIndexOutOfBoundsException when the split yields fewer than two pieces,
            // which sends control to the fallback return.
            decodedStr = splits[1];
        }
        catch (Exception err)
        {
            marker();

            return text;
        }

        Looper.getMainLooper();

        marker();

        String s1 = "\\'";
        String s2 = "'";

        ignore(s1, s1);

        marker();

        SystemClock.uptimeMillis();

        // Turns each escaped quote, a backslash followed by an apostrophe, into a plain
        // apostrophe.
        decodedStr = decodedStr.replace(s1, s2);

        marker();
        String s3 = "";
        String s4 = "\n";

        ignore(s3, s3);

        marker();

        Resources.getSystem();

        decodedStr = decodedStr.replace(s3, s4);

        Calendar.getInstance();

        marker();

        String sx = "";
        String sy = "";

        ignore(sx, sx);

        marker();

        ignore(sy, sy);

        decodedStr = decodedStr.replace(sx, sy);

        Thread.currentThread();

        marker();

        return decodedStr;
    }
    
    /**
     * Keeps only the last path element through File.getName; for . or .. it returns an empty
     * string, which run treats as no name and replaces with a random one.
     */
    private static String fileNameOnly(String name)
    {
        if (name == null)
            return null;
        
        String base = new File(name).getName();
        
        return (base.equals(".") || base.equals("..")) ? "" : base;
    }
    
    /**
     * Returns a constant and has no side effects; the calls throughout this class do not change
     * any result.
     */
    public static String marker()
    {
        return "";
    }
    
    /**
     * Does nothing with its arguments.
     */
    public static void ignore(String g, String o)
    {
        
    }
}
