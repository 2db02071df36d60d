// Stand-in for a library internal that this project only names (DispatchTask kinds 0-6); nothing here constructs it.
package compat;

import java.lang.reflect.Method;

public final class RecreateHelper {
    public static Method stopWithReason;
    public static Method stopWithoutReason;
}
