/*
 * Calls a public no-argument static cleanup method on a class found by name at run time, reaching
 * it only through reflection. Each reflective failure is logged under the tag and swallowed,
 * including a missing class or method, blocked access, or an exception thrown by the method
 * itself.
 */
package app.cleanup;

import cn.telleto.android.digitize.tools.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveCleaner {
    private final static String logTag = "a";

    public static void runCleanup() {
        invokeStaticByName("cn.telleto.android.digitize.tools.DigitizeTool", "deleteInvalidFile");
    }

    private static void invokeStaticByName(String clsName, String methodName) {
        try {
            Class<?> cls = Class.forName(clsName);
            Method method = cls.getMethod(methodName);
            // The Class object is passed as the receiver, which Java ignores when the method is
            // static.
            method.invoke(cls);
        } catch (ClassNotFoundException e) {
            Logger.error(logTag, e);
        } catch (IllegalAccessException e) {
            Logger.error(logTag, e);
        } catch (IllegalArgumentException e) {
            Logger.error(logTag, e);
        } catch (InvocationTargetException e) {
            Logger.error(logTag, e);
        } catch (NoSuchMethodException e) {
            Logger.error(logTag, e);
        }
    }
}
