/*
 * Loads the jCIFS classes by reflection and keeps the constructors, methods and fields that the
 * scan code needs, so callers such as BroadcastScanTask reach jCIFS only through these handles.
 * getInstance builds one shared instance on first use. The constructor initialises ReflectHelper
 * with the context, loads each class before looking up members whose signatures depend on it, and
 * then sets the jCIFS encoding and response timeout properties. useShortTimeout and useLongTimeout
 * set that same response timeout property again with different values.
 */
package com.huawei.hidisk.samba.scan;

import android.content.Context;

import app.log.BackupLog;
import com.huawei.hidisk.samba.dynamiclink.ReflectHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class JcifsInterface {
    /**
     * Public and assignable; getInstance only creates an instance while this is null.
     */
    public static JcifsInterface instance;

    public final Class<?> ntlmAuthClass;

    public final Constructor<?> ntlmAuthConstructor;

    public final Field anonymousField;

    /**
     * Value of the static ANONYMOUS field, read with a null target; used as the credentials for
     * anonymous listings.
     */
    public final Object anonymousAuth;

    public final Class<?> smbFileClass;

    public final Constructor<?> smbFileAuthConstructor;

    public final Constructor<?> smbFileConstructor;

    public final Method listMethod;

    public final Method listFilesMethod;

    public final Method getShareMethod;

    public final Class<?> nbtAddressClass;

    public final Method nbtGetByName;

    public final Method nbtGetInetAddress;

    public final Method nbtGetHostName;

    public final Method nbtGetAllByAddress;

    public final Class<?> uniAddressClass;

    public final Method uniGetByName;

    public final Class<?> smbSessionClass;

    public final Method sessionLogonMethod;

    public final Class<?> configClass;

    public final Method setPropertyMethod;

    public final Method existsMethod;

    public JcifsInterface(Context context) {
        ReflectHelper.init(context);
        ntlmAuthClass = ReflectHelper
                .loadClass("jcifs.smb.NtlmPasswordAuthentication");
        ntlmAuthConstructor = ReflectHelper.getConstructor(ntlmAuthClass,
                new Class[] {String.class, String.class, String.class});
        anonymousField = ReflectHelper.getField(ntlmAuthClass, "ANONYMOUS");
        anonymousAuth = ReflectHelper.getFieldValue(anonymousField, null);

        smbFileClass = ReflectHelper.loadClass("jcifs.smb.SmbFile");
        // Takes ntlmAuthClass as a parameter type, so NtlmPasswordAuthentication has to be loaded
        // before this lookup.
        smbFileAuthConstructor = ReflectHelper.getConstructor(
                smbFileClass, new Class[] {String.class, ntlmAuthClass});
        smbFileConstructor = ReflectHelper.getConstructor(
                smbFileClass, new Class[] {String.class});
        listMethod = ReflectHelper.getMethod(smbFileClass, "list", null);
        listFilesMethod = ReflectHelper.getMethod(smbFileClass, "listFiles",
                null);
        getShareMethod = ReflectHelper.getMethod(smbFileClass, "getShare", null);

        nbtAddressClass = ReflectHelper.loadClass("jcifs.netbios.NbtAddress");
        nbtGetByName = ReflectHelper.getMethod(nbtAddressClass, "getByName",
                new Class[] {String.class});
        nbtGetInetAddress = ReflectHelper.getMethod(nbtAddressClass,
                "getInetAddress", null);
        nbtGetHostName = ReflectHelper.getMethod(nbtAddressClass,
                "getHostName", null);
        nbtGetAllByAddress = ReflectHelper.getMethod(nbtAddressClass,
                "getAllByAddress", new Class[] {String.class});

        uniAddressClass = ReflectHelper.loadClass("jcifs.UniAddress");
        uniGetByName = ReflectHelper.getMethod(uniAddressClass, "getByName",
                new Class[] {String.class});

        smbSessionClass = ReflectHelper.loadClass("jcifs.smb.SmbSession");
        // Same ordering rule: the logon signature uses both uniAddressClass and ntlmAuthClass,
        // loaded above.
        sessionLogonMethod = ReflectHelper.getMethod(smbSessionClass, "logon",
                new Class[] {uniAddressClass, ntlmAuthClass});
        configClass = ReflectHelper.loadClass("jcifs.Config");
        setPropertyMethod = ReflectHelper.getMethod(configClass, "setProperty",
                new Class[] {String.class, String.class});
        existsMethod = ReflectHelper.getMethod(smbFileClass, "exists", null);

        try {
            // Config.setProperty is static, hence the null target; the jCIFS response timeout is
            // given in milliseconds, so 20000 is 20 seconds. A failure here is only logged, and
            // construction still completes.
            ReflectHelper.invoke(setPropertyMethod, null,
                    new Object[] {"jcifs.encoding", "UTF-8"});
            ReflectHelper.invoke(setPropertyMethod, null,
                    new Object[] {"jcifs.smb.client.responseTimeout", "20000"});
        } catch (InvocationTargetException e) {
            BackupLog.error("JcifsInterface", "ScanImpl-InvocationTargetException" + e.getLocalizedMessage());
        }
    }

    /**
     * Synchronised on the class so concurrent first calls build only one instance; only the first
     * call's context is used, and later contexts are ignored once instance is set.
     */
    public static JcifsInterface getInstance(Context context) {
        synchronized (JcifsInterface.class) {
            if (null == instance) {
                BackupLog.warn("JcifsInterface", "JcifsInterface getInstance");
                instance = new JcifsInterface(context);
            }
        }
        return instance;
    }

    /**
     * Lowers the response timeout property to 5000 ms; useLongTimeout puts back the 20000 ms the
     * constructor sets. A failure is only logged.
     */
    public void useShortTimeout() {
        try {
            ReflectHelper.invoke(
                    setPropertyMethod, null,
                    new Object[] {"jcifs.smb.client.responseTimeout", "5000"});
        } catch (InvocationTargetException e) {
            BackupLog.error("JcifsInterface",
                    "setLogonTimeout-InvocationTargetException"
                            + e.getLocalizedMessage());
        }
    }

    public void useLongTimeout() {
        try {
            ReflectHelper.invoke(
                    setPropertyMethod, null,
                    new Object[] {"jcifs.smb.client.responseTimeout", "20000"});
        } catch (InvocationTargetException e) {
            BackupLog.error("JcifsInterface",
                    "setLogonTimeout-InvocationTargetException"
                            + e.getLocalizedMessage());
        }
    }
}
