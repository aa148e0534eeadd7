/*
 * Loads a class by name and creates an instance of it through its no-argument constructor, cast to
 * whatever type the caller expects.
 */
package com.pridalio.android.gamebase.base;

public class ClassLoaderUtil {
    public static Class<?> forName(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    @SuppressWarnings("unchecked")
    public static <T> T newInstance(String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        Class<?> clazz = forName(className);
        return (T) clazz.newInstance();
    }
}
