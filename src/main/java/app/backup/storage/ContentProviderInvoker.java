package app.backup.storage;

import com.huawei.android.backup.common.config.ReflectUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches hidden methods and fields through reflection: on(object) or wrap(object) holds a
 * target (a Class stands for its static members), call and field step to the result, and get
 * returns it.
 */
public final class ContentProviderInvoker {
    private final Object target;

    private final Class<?> type;

    private ContentProviderInvoker(Object target) {
        this.target = target instanceof Class ? null : target;
        this.type = target instanceof Class ? (Class<?>) target : (target == null ? null : target.getClass());
    }

    public static ContentProviderInvoker on(Object target) {
        return new ContentProviderInvoker(target);
    }

    public static ContentProviderInvoker wrap(Object target) {
        return new ContentProviderInvoker(target);
    }

    /**
     * Calls the first method of that name, on the class or its supers, that takes the arguments.
     */
    public ContentProviderInvoker call(String name, Object... args) throws ReflectiveOperationException {
        Method fallback = null;
        for (Class<?> cls = type; cls != null; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    if (fallback == null) {
                        fallback = method;
                    }
                    if (accepts(method.getParameterTypes(), args)) {
                        method.setAccessible(true);
                        return new ContentProviderInvoker(method.invoke(target, args));
                    }
                }
            }
        }
        if (fallback != null) {
            fallback.setAccessible(true);
            return new ContentProviderInvoker(fallback.invoke(target, args));
        }
        throw new NoSuchMethodException(name);
    }

    private static boolean accepts(Class<?>[] params, Object[] args) {
        for (int i = 0; i < params.length; i++) {
            Class<?> param = params[i];
            if (args[i] == null) {
                if (param.isPrimitive()) {
                    return false;
                }
                continue;
            }
            if (param.isPrimitive()) {
                param = ReflectUtils.box(param);
            }
            if (!param.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    public ContentProviderInvoker method(String name, Object... args) throws ReflectiveOperationException {
        return call(name, args);
    }

    /**
     * Reads the field of that name, on the class or its supers.
     */
    public ContentProviderInvoker field(String name) throws ReflectiveOperationException {
        for (Class<?> cls = type; cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return new ContentProviderInvoker(field.get(target));
            } catch (NoSuchFieldException e) {
                // Looks in the super class next.
            }
        }
        throw new NoSuchFieldException(name);
    }

    public Object get() {
        return target;
    }
}
