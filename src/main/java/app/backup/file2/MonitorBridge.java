/*
 * Calls the platform monitoring API android.util.IMonitor only through reflection, so the code
 * loads and runs on devices where it is absent. A static block resolves the two classes once;
 * openStream wraps the stream from openEventStream, the EventStream setters attach keyed int or
 * String parameters, sendEvent submits the stream and closeStream releases it, in that order. Each
 * caught reflection exception is logged and turned into a neutral result (null, false or the
 * unchanged wrapper), so those exceptions do not reach callers.
 */
package app.backup.file2;

import android.util.Log;

import app.log.BackupLog;

import java.lang.reflect.InvocationTargetException;

public class MonitorBridge {
    /**
     * Stays null when the lookup fails; openStream then returns null, which sendEvent and
     * closeStream treat as a no-op.
     */
    public static Class<?> monitorClass = null;

    /**
     * Used as the exact parameter type when looking up sendEvent and closeEventStream.
     */
    public static Class<?> eventStreamClass = null;

    /**
     * Holds the platform stream object; each setter replaces it with the value setParam returns,
     * so chained calls act on whatever the platform hands back.
     */
    public static class EventStream {
        public Object stream;

        public EventStream(Object stream) {
            this.stream = stream;
        }

        public Object getStream() {
            return this.stream;
        }

        public EventStream setIntParam(short key, int value) {
            // A null stream, which openStream wraps when the platform returns null, is logged and
            // the wrapper returned so a call chain keeps going.
            if (this.stream == null) {
                Log.e("BusinessRadar", "setParam failed for EventStream is null");
                return this;
            }
            try {
                // getDeclaredMethod searches only the stream's own runtime class for an exact
                // (short, int) signature, not inherited methods; on any caught failure the
                // previous stream is kept.
                this.stream = this.stream.getClass().
                        getDeclaredMethod("setParam", new Class[] { Short.TYPE, Integer.TYPE }).
                        invoke(this.stream, new Object[] { Short.valueOf(key), Integer.valueOf(value) });
            } catch (NoSuchMethodException e) {
                BackupLog.logError("BusinessRadar", "setParam int NoSuchMethod");
            } catch (IllegalAccessException e) {
                BackupLog.logError("BusinessRadar", "setParam int IllegalAccess");
            } catch (IllegalArgumentException e) {
                BackupLog.logError("BusinessRadar", "setParam int IllegalArgument");
            } catch (InvocationTargetException e) {
                BackupLog.logError("BusinessRadar", "setParam int InvocationTarget");
            }

            return this;
        }

        public EventStream setStringParam(short key, String value) {
            if (this.stream == null) {
                Log.e("BusinessRadar", "setParam failed for EventStream is null !");
                return this;
            }
            try {
                // Same as the int setter but with a (short, String) signature; a null value is
                // passed through as is.
                this.stream = this.stream.getClass().
                        getDeclaredMethod("setParam", new Class[] { Short.TYPE, String.class }).
                        invoke(this.stream, new Object[] { Short.valueOf(key), value });
            } catch (IllegalArgumentException e) {
                BackupLog.logError("BusinessRadar", "setParam String IllegalArgument");
            } catch (IllegalAccessException e) {
                BackupLog.logError("BusinessRadar",  "setParam String IllegalAccess");
            } catch (NoSuchMethodException e) {
                BackupLog.logError("BusinessRadar",  "setParam String NoSuchMethod");
            } catch (InvocationTargetException e) {
                BackupLog.logError("BusinessRadar",  "setParam String InvocationTarget");
            }

            return this;
        }
    }

    static {
        // Both lookups share one try, so if IMonitor is missing the nested class is never looked
        // up and both fields stay null.
        try {
            monitorClass = Class.forName("android.util.IMonitor");
            eventStreamClass = Class.forName("android.util.IMonitor$EventStream");
        } catch (ClassNotFoundException e) {
            BackupLog.logError("BusinessRadar", "mClazzIMonitor Class Not Found");
        }
    }

    public static EventStream openStream(int eventId) {
        EventStream iMonitorEntity = null;
        try {
            if (monitorClass == null) {
                return null;
            }
            // openEventStream is static, so Method.invoke ignores the monitorClass receiver; the
            // returned object is wrapped even when it is null.
            Object obj = monitorClass.getMethod("openEventStream", new Class[] { Integer.TYPE }).invoke(monitorClass, new Object[] { Integer.valueOf(eventId) });
            iMonitorEntity = new EventStream(obj);
        } catch (IllegalAccessException e) {
            BackupLog.logError("BusinessRadar", "openEventStream Illegal Access");
        } catch (NoSuchMethodException e) {
            BackupLog.logError("BusinessRadar", "openEventStream No Such Method");
        } catch (IllegalArgumentException e) {
            BackupLog.logError("BusinessRadar", "openEventStream Illegal Argument");
        } catch (InvocationTargetException e) {
            BackupLog.logError("BusinessRadar", "openEventStream Invocation Target");
        }
        return iMonitorEntity;
    }

    public static boolean sendEvent(EventStream iMonitorEntity) {
        boolean isSend = false;
        if (iMonitorEntity == null) {
            return false;
        }
        try {
            Object obj = monitorClass.getMethod("sendEvent", new Class[] { eventStreamClass }).invoke(monitorClass, new Object[] { iMonitorEntity.getStream() });
            // The platform's boolean result is returned; it stays false for a null wrapper or a
            // caught reflection failure.
            isSend = ((Boolean)obj).booleanValue();
        } catch (IllegalAccessException e) {
            BackupLog.logError("BusinessRadar", "sendEvent Illegal Access");
        } catch (NoSuchMethodException e) {
            BackupLog.logError("BusinessRadar", "sendEvent No Such Method");
        } catch (IllegalArgumentException e) {
            BackupLog.logError("BusinessRadar", "sendEvent Illegal Argument");
        } catch (InvocationTargetException e) {
            BackupLog.logError("BusinessRadar", "sendEvent Invocation Target");
        }
        return isSend;
    }

    public static void closeStream(EventStream iMonitorEntity) {
        if (iMonitorEntity == null) {
            return;
        }
        try {
            // Passes the current stream, which after setter calls is the last object setParam
            // returned rather than the one openStream wrapped.
            monitorClass.getMethod("closeEventStream", new Class[] { eventStreamClass }).invoke(monitorClass, new Object[] { iMonitorEntity.getStream() });
        } catch (IllegalAccessException e) {
            BackupLog.logError("BusinessRadar", "closeEventStream Illegal Access");
        } catch (NoSuchMethodException e) {
            BackupLog.logError("BusinessRadar", "closeEventStream No Such Method");
        } catch (IllegalArgumentException e) {
            BackupLog.logError("BusinessRadar", "closeEventStream Illegal Argument");
        } catch (InvocationTargetException e) {
            BackupLog.logError("BusinessRadar", "closeEventStream Invocation Target");
        }
    }
}
