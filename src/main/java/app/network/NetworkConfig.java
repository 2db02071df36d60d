/*
 * After a file is saved, posts a kind-12 DispatchTask for that file to the main thread through the
 * application's handler.
 */
package app.network;

import android.content.Context;

import java.io.File;

import app.browser2.SdkApplication;
import app.tasks.DispatchTask;

public final class NetworkConfig {

    public static int code;

    public static void onFileSaved(Context context, File file) {
        SdkApplication.mainHandler.post(new DispatchTask(file, 12, context));
    }
}
