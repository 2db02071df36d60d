// Stand-in for a library internal that this project only names (DispatchTask kinds 0-6); nothing here constructs it.
package compat;

import android.app.Application;

public abstract class RecreationCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object activity;
}
