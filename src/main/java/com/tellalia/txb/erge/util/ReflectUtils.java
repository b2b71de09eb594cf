package com.tellalia.txb.erge.util;

import java.lang.reflect.Method;

public class ReflectUtils {

    /**
     * Creates the named class with its no-argument constructor and calls its one-argument method
     * of that name; null when the build has no such class or the call fails.
     */
    public static Object newInstanceAndInvoke(String className, String methodName, Object arg) {
        try {
            Class<?> cls = Class.forName(className);
            for (Method method : cls.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterTypes().length == 1) {
                    return method.invoke(cls.getDeclaredConstructor().newInstance(), arg);
                }
            }
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        return null;
    }
}
