package com.huawei.hidisk.samba.dynamiclink;

import android.content.Context;

import app.log.BackupLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers through which the SMB client library is reached. A lookup that fails is
 * logged and gives null; only the calls themselves throw, as InvocationTargetException.
 */
public final class ReflectHelper {
    private static final String TAG = "ReflectHelper";

    private static ClassLoader classLoader = ReflectHelper.class.getClassLoader();

    private ReflectHelper() {
    }

    /**
     * Later classes are loaded through the class loader of this context.
     */
    public static synchronized void init(Context context) {
        if (context != null && context.getClassLoader() != null) {
            classLoader = context.getClassLoader();
        }
    }

    /**
     * The class is not initialised here, so its static state is built on its first use.
     */
    public static Class<?> loadClass(String className) {
        try {
            return Class.forName(className, false, classLoader);
        } catch (ClassNotFoundException e) {
            BackupLog.error(TAG, "loadClass ClassNotFoundException: " + className);
            return null;
        }
    }

    public static Constructor<?> getConstructor(Class<?> clazz, Class<?>[] paramTypes) {
        if (clazz == null) {
            return null;
        }
        try {
            return clazz.getConstructor(paramTypes);
        } catch (NoSuchMethodException e) {
            BackupLog.error(TAG, "getConstructor NoSuchMethodException: " + clazz.getName());
            return null;
        }
    }

    public static Method getMethod(Class<?> clazz, String name, Class<?>[] paramTypes) {
        if (clazz == null) {
            return null;
        }
        try {
            return clazz.getMethod(name, paramTypes);
        } catch (NoSuchMethodException e) {
            BackupLog.error(TAG, "getMethod NoSuchMethodException: " + name);
            return null;
        }
    }

    public static Field getField(Class<?> clazz, String name) {
        if (clazz == null) {
            return null;
        }
        try {
            return clazz.getField(name);
        } catch (NoSuchFieldException e) {
            BackupLog.error(TAG, "getField NoSuchFieldException: " + name);
            return null;
        }
    }

    public static Object getFieldValue(Field field, Object receiver) {
        if (field == null) {
            return null;
        }
        try {
            return field.get(receiver);
        } catch (IllegalAccessException e) {
            BackupLog.error(TAG, "getFieldValue IllegalAccessException: " + field.getName());
            return null;
        }
    }

    /**
     * A constructor that fails is logged and gives null.
     */
    public static Object newInstance(Constructor<?> constructor, Object[] args) {
        try {
            return constructor.newInstance(args);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            BackupLog.error(TAG, "newInstance failed: " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * The receiver is ignored for a static method.
     */
    public static Object invoke(Method method, Object receiver, Object[] args)
            throws InvocationTargetException {
        try {
            return method.invoke(receiver, args);
        } catch (IllegalAccessException e) {
            throw new InvocationTargetException(e);
        }
    }
}
