/*
 * Runs one of thirteen small actions, covering menus, activity lifecycle, jobs, event delivery,
 * links, web permission requests, a file notice and a toast, chosen by the kind code fixed at
 * construction. The constructors store a payload, an extra object and the kind, and run() casts
 * those two objects to whatever types that kind expects, so a mismatched pairing fails with
 * ClassCastException. Link-opening kinds post a FollowUpTask wrapping this task to the browser's
 * main handler when opening fails, and the file kind builds a dialog whose button listeners hold
 * this task. decodeBase64 produces the strings that branches compare against, log or show.
 */
package app.tasks;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import actions.DialogActionListener;
import androidx.fragment.app.u_2;
import app.main.R;
import app.browser2.BrowserActivity;
import app.browser2.StringDecoder;
import bus.Event;
import bus.EventBus;
import app.permission.PermissionCompat;
import compat.RecreateHelper;
import compat.RecreationCallbacks;
import jobs.Job;
import jobs.JobHandler;
import jobs.JobTracker;
import menu.MenuCallback;
import menu.MenuModel;
import store.Registry;
import app.dialog.AlertBuilder;
import app.dialog.AlertParams;
import ui.UrlCallback;
import app.webmenu.ConfigHelper;
import app.bridge.DownloadHandler;
import app.browser.WebChromeHandler;
import app.browser.CustomChromeClient;

/**
 * Immutable once built. The meaning of payload and extra depends entirely on kind, so any caller
 * must pair the two objects with the kind whose branch will read them.
 */
public final class DispatchTask
implements Runnable {
    public final Object payload;
    public final Object extra;
    public final int kind;

    /**
     * Argument order is payload, kind, extra, so each object lands in the field of the same name.
     */
    public DispatchTask(Object payloadObj, int kindArg, Object extraObj) {
        this.kind = kindArg;
        this.payload = payloadObj;
        this.extra = extraObj;
        emptyString();
    }

    /**
     * The object arguments are swapped here: the first is stored as extra and the second as
     * payload. A call such as (context, text, 13) therefore reaches the default branch with text
     * as payload and context as extra, which is the order the toast needs.
     */
    public DispatchTask(Object payloadObj, Object parameterObj, int kindArg) {
        this.kind = kindArg;
        this.extra = payloadObj;
        this.payload = parameterObj;
        emptyString();
    }

    /**
     * Kind 6 task: the bus is the payload and a new Registry is the extra. Events must reach that
     * registry before run(), because run() throws when next() returns null.
     */
    public DispatchTask(EventBus bus) {
        this.kind = 6;
        this.payload = bus;
        this.extra = new Registry(10);
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    @Override
    public void run() {
        // Any kind other than 0 to 12 falls through to the default toast branch.
        switch (this.kind) {
            case 0: {
                // Opens the presenter's overflow popup once the menu view is attached to a window.
                // This step also clears the presenter's pending-open slot in every case.
                MenuPresenter presenter = (MenuPresenter) this.payload;
                MenuModel menu = presenter.menu;
                if (menu != null) {
                    MenuCallback callback = menu.callback;
                    if (callback != null) {
                        callback.onMenuModeChange(menu);
                    }
                }
                View view = (View) presenter.menuView;
                // A null window token means the view is not attached, so showing a popup there is
                // skipped.
                if (view != null && view.getWindowToken() != null) {
                    OverflowPopup popup = (OverflowPopup) this.extra;
                    boolean shown;
                    // A popup that is already showing counts as shown. A hidden one is shown only
                    // when it has an anchor, because without one there is nothing to position it
                    // against.
                    if (!popup.isShowing()) {
                        if (popup.anchor != null) {
                            popup.show(0, 0, false, false);
                            shown = true;
                        } else {
                            shown = false;
                        }
                    } else {
                        shown = true;
                    }
                    if (shown) {
                        // The presenter keeps a popup reference only when the popup is actually on
                        // screen.
                        presenter.overflowPopup = popup;
                    }
                }
                // Cleared even when nothing was shown, so a later open request is not blocked by
                // this stale task.
                presenter.pendingOpen = null;
                emptyString();
                return;
            }
            case 1: {
                ((RecreationCallbacks) this.extra).activity = this.payload;
                emptyString();
                return;
            }
            case 2: {
                // Detaches the lifecycle callbacks from the application so they receive no further
                // activity events.
                Application application = (Application) this.extra;
                RecreationCallbacks callbacks = (RecreationCallbacks) this.payload;
                VelocityTracker.obtain();
                application.unregisterActivityLifecycleCallbacks(callbacks);
                emptyString();
                return;
            }
            case 3: {
                // Stops the activity by reflection; only a plain RuntimeException with the expected message is rethrown
                try {
                    Method stopWithReason = RecreateHelper.stopWithReason;
                    Object token = this.payload;
                    Object target = this.extra;
                    // Prefers the three-argument stop method and falls back to the two-argument
                    // one when the first was not resolved. Both get the token and false.
                    if (stopWithReason != null) {
                        Object[] objectArray = new Object[3];
                        objectArray[0] = token;
                        objectArray[1] = Boolean.FALSE;
                        emptyString();
                        objectArray[2] = StringDecoder.decode(decodeBase64(""));
                        stopWithReason.invoke(target, objectArray);
                    } else {
                        Method stopWithoutReason = RecreateHelper.stopWithoutReason;
                        Object[] objectArray = {token, Boolean.FALSE};
                        SystemClock.elapsedRealtime();
                        stopWithoutReason.invoke(target, objectArray);
                    }
                }
                catch (RuntimeException runtimeException) {
                    // Exceptions thrown inside the invoked method arrive wrapped in
                    // InvocationTargetException and go to the Throwable branch. Here only an
                    // exception whose class is exactly RuntimeException, with a message starting
                    // with the decoded prefix, is rethrown. Subclasses such as
                    // NullPointerException are dropped silently.
                    if (runtimeException.getClass() == RuntimeException.class && runtimeException.getMessage() != null) {
                        String message = runtimeException.getMessage();
                        emptyString();
                        if (message.startsWith(StringDecoder.decode(decodeBase64("")))) {
                            throw runtimeException;
                        }
                    }
                }
                catch (Throwable throwable) {
                    emptyString();
                    noop("", "");
                    String tag = StringDecoder.decode(decodeBase64(""));
                    emptyString();
                    noop("", "");
                    // Any other failure is logged with its stack trace and the task returns
                    // normally.
                    Log.e(tag, StringDecoder.decode(decodeBase64("")), throwable);
                }
                emptyString();
                return;
            }
            case 4: {
                Registry registry = (Registry) this.payload;
                u_2 fragment = (u_2) this.extra;
                // A null extra is rejected with IllegalArgumentException after the lookup is
                // skipped.
                if (fragment != null) {
                    emptyString();
                    SystemClock.elapsedRealtime();
                    String key = StringDecoder.decode(decodeBase64(""));
                    // The first lookup runs without a lock, and only a miss pays for the
                    // synchronized retry.
                    LinkedList linkedList = (LinkedList) ((HashMap) registry.entries).get(key);
                    if (linkedList == null) {
                        // Second lookup under a lock on the interned key
                        synchronized (key.intern()) {
                            linkedList = (LinkedList) ((HashMap) registry.entries).get(key);
                        }
                    }
                    if (linkedList != null) {
                        // Nothing is delivered when both lookups find no list.
                        Registry.deliver(linkedList, fragment);
                    }
                    emptyString();
                    return;
                }
                emptyString();
                noop("", "");
                String string = StringDecoder.decode(decodeBase64(""));
                throw new IllegalArgumentException(string);
            }
            case 5: {
                JobTracker tracker = (JobTracker) this.payload;
                JobHandler handler = (JobHandler) tracker.owner.handler;
                Job job = (Job) this.extra;
                // The job is finished on the owner's handler before its id leaves the active set,
                // so for a moment it is finished but still listed as active.
                handler.finish(job);
                // The boxed id selects remove(Object). If activeIds is a list, this removes the id
                // by value rather than treating it as an index.
                tracker.activeIds.remove(Integer.valueOf(job.id));
                emptyString();
                return;
            }
            case 6: {
                // Takes one event per run. A registry that is still empty causes
                // IllegalStateException instead of posting null.
                Event event = ((Registry) this.extra).next();
                if (event == null) {
                    emptyString();
                    Executors.defaultThreadFactory();
                    String string = StringDecoder.decode(decodeBase64(""));
                    throw new IllegalStateException(string);
                }
                ((EventBus) this.payload).post(event);
                emptyString();
                return;
            }
            case 7: {
                ((BrowserActivity) this.payload).loadUrl((String) this.extra);
                emptyString();
                return;
            }
            case 8: {
                UrlCallback callback = (UrlCallback) this.payload;
                BrowserActivity browser = callback.browser;
                // When the browser fails to open the link, a FollowUpTask of kind 10 wrapping this
                // task is queued on the main thread.
                if (!browser.openLink(browser.activity, (String) this.extra)) {
                    browser.mainHandler.post(new FollowUpTask(10, this));
                }
                emptyString();
                return;
            }
            case 9: {
                DownloadHandler downloadHandler = (DownloadHandler) this.payload;
                BrowserActivity browser = downloadHandler.owner;
                // Same flow as kind 8, but the owner comes from a download handler and the
                // follow-up kind is 11.
                if (!browser.openLink(browser.activity, (String) this.extra)) {
                    browser.mainHandler.post(new FollowUpTask(11, this));
                }
                emptyString();
                return;
            }
            case 10: {
                // Maps the web page's requested resources to a single Android permission, checks
                // it at runtime and then grants or denies the whole request.
                WebChromeHandler client = (WebChromeHandler) this.payload;
                PermissionRequest request = (PermissionRequest) this.extra;
                String[] resources = request.getResources();
                int length = resources.length;
                emptyString();
                Resources.getSystem();
                String permission = "";
                boolean allowed = true;
                // Each matching check overwrites permission. The last match across all resources
                // wins, so at most one permission is checked even when a page asks for several
                // resources.
                for (int index = 0; index < length; index++) {
                    String resource = resources[index];
                    emptyString();
                    noop("", "");
                    if (!resource.contains(StringDecoder.decode(decodeBase64("")))) {
                        emptyString();
                        ViewConfiguration.getPressedStateDuration();
                        if (resource.contains(StringDecoder.decode(decodeBase64("")))) {
                            emptyString();
                            noop("", "");
                            permission = StringDecoder.decode(decodeBase64(""));
                        }
                    } else {
                        emptyString();
                        noop("", "");
                        permission = StringDecoder.decode(decodeBase64(""));
                    }
                    emptyString();
                    Collections.emptyList();
                    if (!resource.contains(StringDecoder.decode(decodeBase64("")))) {
                        emptyString();
                        noop("", "");
                        if (!resource.contains(StringDecoder.decode(decodeBase64("")))) {
                            continue;
                        }
                    }
                    emptyString();
                    noop("", "");
                    permission = StringDecoder.decode(decodeBase64(""));
                }
                // While permission still equals its initial value, no check runs and the request
                // is granted.
                if (!"".equals(permission)) {
                    Context context = client.state.context;
                    String[] permissions = {permission};
                    // A null context also skips the check and leaves allowed true.
                    if (context != null) {
                        Boolean granted;
                        // Before API 23, permissions are granted at install time, so the
                        // permission is taken as granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String name : permissions) {
                                if (PermissionCompat.checkSelfPermission(context, name) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            if (missing) {
                                // Requesting is asynchronous. The current request is denied at
                                // once, and the user's later answer does not reach it. The context
                                // must be an Activity, or this cast throws.
                                PermissionCompat.requestPermissions((Activity) context, permissions);
                                granted = Boolean.FALSE;
                            } else {
                                granted = Boolean.TRUE;
                            }
                        } else {
                            granted = Boolean.TRUE;
                        }
                        // Unboxing is safe because every path above assigns granted a non-null
                        // Boolean.
                        if (!granted) {
                            allowed = false;
                            Context ownerContext = client.state.context;
                            emptyString();
                            System.currentTimeMillis();
                            ConfigHelper.showMessage(ownerContext, StringDecoder.decode(decodeBase64("")));
                        }
                    }
                }
                if (allowed) {
                    // Grants every resource the page requested, not only the one that was mapped
                    // and checked.
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
                emptyString();
                return;
            }
            case 11: {
                // Duplicates kind 10 for the request type of this client's web engine, taking the
                // context from client.controller instead of client.state.
                CustomChromeClient client = (CustomChromeClient) this.payload;
                com.tencent.smtt.export.external.interfaces.PermissionRequest request = (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.extra;
                String[] resources = request.getResources();
                int length = resources.length;
                emptyString();
                noop("", "");
                String permission = "";
                boolean allowed = true;
                for (int index = 0; index < length; index++) {
                    String resource = resources[index];
                    emptyString();
                    noop("", "");
                    if (!resource.contains(StringDecoder.decode(decodeBase64("")))) {
                        emptyString();
                        if (resource.contains(StringDecoder.decode(decodeBase64("")))) {
                            emptyString();
                            System.currentTimeMillis();
                            permission = StringDecoder.decode(decodeBase64(""));
                        }
                    } else {
                        emptyString();
                        System.currentTimeMillis();
                        permission = StringDecoder.decode(decodeBase64(""));
                    }
                    emptyString();
                    noop("", "");
                    if (!resource.contains(StringDecoder.decode(decodeBase64("")))) {
                        emptyString();
                        Collections.emptyList();
                        if (!resource.contains(StringDecoder.decode(decodeBase64("")))) {
                            continue;
                        }
                    }
                    emptyString();
                    noop("", "");
                    permission = StringDecoder.decode(decodeBase64(""));
                }
                if (!"".equals(permission)) {
                    Context context = client.controller.context;
                    String[] permissions = {permission};
                    if (context != null) {
                        Boolean granted;
                        // Worked case: on API 23 or later with the permission missing, missing
                        // becomes true, the request dialog is started, granted is false, a message
                        // is shown and the page request is denied.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String name : permissions) {
                                if (PermissionCompat.checkSelfPermission(context, name) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            if (missing) {
                                PermissionCompat.requestPermissions((Activity) context, permissions);
                                granted = Boolean.FALSE;
                            } else {
                                granted = Boolean.TRUE;
                            }
                        } else {
                            granted = Boolean.TRUE;
                        }
                        if (!granted) {
                            allowed = false;
                            Context ownerContext = client.controller.context;
                            emptyString();
                            noop("", "");
                            ConfigHelper.showMessage(ownerContext, StringDecoder.decode(decodeBase64("")));
                        }
                    }
                }
                if (allowed) {
                    // As in kind 10, every requested resource is granted once the single check
                    // passes.
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
                emptyString();
                return;
            }
            case 12: {
                Context context = (Context) this.extra;
                File file = (File) this.payload;
                // The broadcast carries a file URI for the given file, using the decoded string as
                // the action.
                Uri uri = Uri.fromFile(file);
                emptyString();
                noop("", "");
                String action = StringDecoder.decode(decodeBase64(""));
                context.sendBroadcast(new Intent(action, uri));
                AlertBuilder builder = new AlertBuilder(context);
                AlertParams params = builder.params;
                params.title = params.context.getText(R.string.b6);
                // String.format renders the File through toString(), so the message shows its
                // path.
                String message = String.format(context.getString(R.string.ap), file);
                params.message = message;
                // Both buttons get a DialogActionListener holding this task. The positive one uses
                // code 1 and the negative one code 0.
                DialogActionListener confirmListener = new DialogActionListener(this, 1);
                params.positiveButtonText = params.context.getText(R.string.ai);
                params.positiveButtonListener = confirmListener;
                builder.setNegativeListener(new DialogActionListener(this, 0));
                Dialog dialog = builder.create();
                // Not cancelable, so the dialog can only be left through one of its two buttons.
                dialog.setCancelable(false);
                dialog.show();
                emptyString();
                return;
            }
            default: {
                // Needs a Context in extra and a String in payload. The swapped-argument
                // constructor produces this layout.
                Toast.makeText((Context) this.extra, (String) this.payload, Toast.LENGTH_LONG).show();
                emptyString();
                return;
            }
        }
    }

    /**
     * Has an empty body and ignores both arguments.
     */
    public static void noop(String first, String second) {
    }

    /**
     * Base64-decodes the input and builds a String with the platform default charset. It splits
     * that text and keeps the second piece, then applies further replacements.
     */
    public static String decodeBase64(String encoded) {
        String part;
        try {
            SystemClock.elapsedRealtime();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            SystemClock.elapsedRealtime();
            String decoded = new String(bytes);
            emptyString();
            Thread.currentThread();
            // If the split yields fewer than two pieces, index 1 throws and the catch below
            // returns the input unchanged.
            part = decoded.split("")[1];
        }
        catch (Exception exception) {
            emptyString();
            // Any failure, including malformed Base64, returns the original argument rather than
            // throwing.
            return encoded;
        }
        emptyString();
        TimeUnit.values();
        emptyString();
        // Turns each escaped apostrophe (backslash then quote) into a plain apostrophe before the
        // remaining replacements run.
        String unescaped = part.replace("\\'", "'");
        Runtime.getRuntime();
        emptyString();
        Calendar.getInstance();
        emptyString();
        noop("\n", "\n");
        String withBreaks = unescaped.replace("", "\n");
        System.nanoTime();
        emptyString();
        noop("", "");
        emptyString();
        VelocityTracker.obtain();
        String result = withBreaks.replace("", "");
        Parcel.obtain();
        emptyString();
        return result;
    }
}
