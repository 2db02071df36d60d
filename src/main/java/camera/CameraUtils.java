/*
 * Reflection helper whose invoke returns the method's result, or null when the call throws
 * anything.
 */
package camera;

import java.lang.reflect.Method;

public final class CameraUtils {
    public static Object target;
    public static Method targetMethod;

    public static Object invoke(Method method, Object target, Object[] args) {
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }
}
