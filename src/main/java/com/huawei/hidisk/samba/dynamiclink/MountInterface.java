/*
 * Reaches the platform's CIFS mount service through reflection, so this code loads even where the
 * HwMountManagerEx class does not exist. The shared instance looks up the class and its three
 * static methods once, in the constructor. mountCifs, unmountCifs and isSupportedCifs then call
 * through whichever Method objects were found. A missing class or method leaves that field null,
 * and each call then logs the problem and returns a fallback result instead of throwing.
 */
package com.huawei.hidisk.samba.dynamiclink;

import android.os.IBinder;

import app.log.BackupLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 适配产品mountCifs和unmountCifs接口
 *
 */
public class MountInterface {
    private static final String TAG = "MountInterface";
    public static MountInterface instance;

    public final Class<?> mountManagerClass;
    public final Method mountCifsMethod;
    public final Method unmountCifsMethod;
    public final Method isSupportedCifsMethod;

    /**
     * Creation runs under the class lock, so concurrent first callers get one instance and the
     * reflective lookup runs only once.
     */
    public static MountInterface getInstance() {
        synchronized (MountInterface.class) {
            if (instance == null) {
                BackupLog.info(TAG, "MountInterface getInstance");
                instance = new MountInterface();
            }

            return instance;
        }
    }

    /**
     * Returns null, with a log entry, both when the class is null and when no public method
     * matches the name and exact parameter types.
     */
    public static Method getMethod(Class<?> paramClass, String methodName,
            Class<?>[] paramType) {
        if(null == paramClass){
            BackupLog.info(TAG, "getMethod-class is null: ");
            return null;
        }
        
        Method method = null;
        try {
            method = paramClass.getMethod(methodName, paramType);
        } catch (NoSuchMethodException e) {
            BackupLog.info(TAG, "getMethod-NoSuchMethodException: " + e.getLocalizedMessage());
        }

        return method;
    }

    /**
     * A failed lookup returns null instead of throwing, which lets the constructor carry on when
     * the class is absent.
     */
    public static Class<?> loadClass(String className) {
        Class<?> newClass = null;
        try {
            newClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            BackupLog.info(TAG, "getClass-ClassNotFoundException: " + e.getLocalizedMessage());
        }
        return newClass;
    }

    /**
     * If the class is absent, mountManagerClass is null and getMethod short-circuits, so all three
     * Method fields end up null.
     */
    public MountInterface() {
        mountManagerClass = loadClass("com.huawei.android.os.HwMountManagerEx");

        mountCifsMethod = getMethod(mountManagerClass, "mountCifs", new Class[] {
                String.class, String.class, IBinder.class });
        unmountCifsMethod = getMethod(mountManagerClass, "unmountCifs",
                new Class[] { String.class });
        isSupportedCifsMethod = getMethod(mountManagerClass, "isSupportedCifs",
                new Class[] {});
    }

    /**
     * Passing null as the invoke target means the platform methods are static. Returns the
     * platform's string, or null when any argument is null or the method was not found. Reflective
     * failures propagate to the caller, including an exception thrown inside the platform call,
     * which arrives wrapped in InvocationTargetException.
     */
    public String mountCifs(String source, String option, IBinder binder) throws IllegalAccessException, InvocationTargetException{
        BackupLog.debug(TAG, "into do the mountCifs");
        String result = null;
        if (source == null || option == null || binder == null) {
            BackupLog.error(TAG, "source==null||option==null||binder==null");
        } else if (mountCifsMethod != null) {
                result = (String) mountCifsMethod.invoke(null, source, option, binder);
        } else {
            BackupLog.error(TAG, "invoke fail for smbMountCifs is null");
        }
        return result;
    }

    public void unmountCifs(String mountPoint) throws IllegalAccessException, InvocationTargetException {
        BackupLog.debug(TAG, "into do the unmountCifs");
        if (mountPoint == null) {
            BackupLog.error(TAG, "mountPoint==null");
            return;
        } else if (unmountCifsMethod != null) {
            unmountCifsMethod.invoke(null, mountPoint);
            return;
        } else {
            BackupLog.error(TAG, "invoke fail for smbUnMountCifs is null");
            return;
        }
    }

    /**
     * Unlike the mount calls, this one catches reflective exceptions. The result stays at -2 if
     * the call throws, becomes -14 if the method was not found, and otherwise is the integer the
     * platform returns.
     */
    public int isSupportedCifs() {
        BackupLog.debug(TAG, "into check isSupportedCifs");
        int result = -2;
        try {
            if (isSupportedCifsMethod != null) {
                result = (Integer) isSupportedCifsMethod.invoke(null);
            } else {
                BackupLog.error(TAG, "invoke fail for smbIsSupportedCifs is null");
                result = -14;
            }
        } catch (IllegalAccessException e) {
            BackupLog.error(TAG, "isSupportedCifs IllegalAccessException:" + e.getLocalizedMessage());
        } catch (InvocationTargetException e) {
            BackupLog.error(TAG, "isSupportedCifs InvocationTargetException:" + e.getLocalizedMessage());
        }
        return result;
    }
}
