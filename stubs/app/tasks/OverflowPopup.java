// Stand-in for a library internal that this project only names (DispatchTask kinds 0-6); nothing here constructs it.
package app.tasks;

import android.view.View;

public abstract class OverflowPopup {
    public View anchor;

    public abstract boolean isShowing();

    public abstract void show(int x, int y, boolean useOffsets, boolean showTitle);
}
