/*
 * Builds objects through reflection. forClass wraps a class, and create scans that class's
 * declared constructors, private ones included. It takes the first constructor whose parameter
 * count and types accept the arguments, makes it accessible and invokes it. fits checks each
 * argument against its parameter, using box to map a primitive parameter to its wrapper class.
 */
package com.huawei.android.backup.common.config;

import java.lang.reflect.Constructor;

/**
 * Makes objects of classes whose constructors are hidden, through reflection.
 */
public final class ReflectUtils {
    private final Class<?> type;

    private ReflectUtils(Class<?> type) {
        this.type = type;
    }

    public static ReflectUtils forClass(Class<?> type) {
        return new ReflectUtils(type);
    }

    /**
     * Calls the first constructor whose parameters take the given arguments (boxed numbers fit
     * their primitive types).
     */
    public Object create(Object... args) throws ReflectiveOperationException {
        // getDeclaredConstructors returns constructors in no set order, so if several accept the
        // arguments, which one runs is not fixed.
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            Class<?>[] params = constructor.getParameterTypes();
            if (params.length == args.length && fits(params, args)) {
                // Needed for non-public constructors; without it, newInstance throws
                // IllegalAccessException.
                constructor.setAccessible(true);
                return constructor.newInstance(args);
            }
        }
        throw new NoSuchMethodException(type.getName() + " has no constructor for the arguments");
    }

    private static boolean fits(Class<?>[] params, Object[] args) {
        for (int i = 0; i < params.length; i++) {
            Class<?> param = params[i].isPrimitive() ? box(params[i]) : params[i];
            // A null argument matches any parameter; for a primitive parameter, newInstance then
            // throws IllegalArgumentException. For example, Integer 5 fits int, because box(int)
            // is Integer, but it does not fit long, since no widening is tried.
            if (args[i] != null && !param.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    public static Class<?> box(Class<?> primitive) {
        if (primitive == int.class) {
            return Integer.class;
        } else if (primitive == long.class) {
            return Long.class;
        } else if (primitive == boolean.class) {
            return Boolean.class;
        } else if (primitive == double.class) {
            return Double.class;
        } else if (primitive == float.class) {
            return Float.class;
        } else if (primitive == short.class) {
            return Short.class;
        } else if (primitive == byte.class) {
            return Byte.class;
        } else if (primitive == char.class) {
            return Character.class;
        }
        // Reference types, and void, which none of the branches match, come back unchanged.
        return primitive;
    }
}
