package com.dorvovo.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 
 * 
 * 利用反射处理java对象
 *
 */
public class ReflectionHelper {

	/**
     * 反射调用静态方法，如果找不到报异常异常
     *
     * @param clz     the clz
     * @param method  the method
     * @param classes the classes
     * @param args    the args
     * @return the object
     * @throws IllegalArgumentException the illegal argument exception
     * @throws NoSuchMethodException    the no such method exception
     * @throws IllegalAccessException   the illegal access exception
     * @throws InvocationTargetException the invocation target exception
     */
    public static Object callStaticMethod(Class<?> clz, String method, Class<?>[] classes, Object ... args) throws IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // The receiver passed to invoke is null, so only static methods can be called this way.
        Method m = getStaticMethod(clz, method, classes);
        return m.invoke(null, args);
    }

    /**
     * 反射调用静态方法，如果找不到返回空
     *
     * @param clz     the clz
     * @param method  the method
     * @param classes the classes
     * @param args    the args
     * @return the object
     */
    public static Object callStaticMethodNoThrow(Class<?> clz, String method, Class<?>[] classes, Object ... args) {
        // Swallows lookup, access and argument failures and exceptions thrown by the target
        // itself. A null result cannot be told apart from a method that returned null or is void.
        try {
            return callStaticMethod(clz, method, classes, args);
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * 反射调用普通方法，如果找不到返回空
     *
     * @param obj     the obj
     * @param method  the method
     * @param classes the classes
     * @param args    the args
     * @return the object
     */
    public static Object callMethodNoThrow(Object obj, String method, Class<?>[] classes, Object ... args){
        // Lookup starts from the runtime class of obj, so obj must not be null.
        Method m = getMethodNoThrow(obj, method, classes);
        if (m == null) {
            return null;
        }
        try {
            return m.invoke(obj, args);
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            return null;
        }
    }

    /**
     * 获取静态方法，如果找不到报异常
     *
     * @param clz     the clz
     * @param method  the method
     * @param classes the classes
     * @return the method
     * @throws IllegalArgumentException the illegal argument exception
     * @throws NoSuchMethodException    the no such method exception
     * @throws IllegalAccessException   the illegal access exception
     */
    public static Method getStaticMethod(Class<?> clz, String method, Class<?> ... classes) throws IllegalArgumentException, NoSuchMethodException, IllegalAccessException {
        return getMethod(clz, method, classes);
    }

    /**
     * 获取静态方法，如果找不到返回空
     *
     * @param clz     the clz
     * @param method  the method
     * @param classes the classes
     * @return the static method no throw
     */
    public static Method getStaticMethodNoThrow(Class<?> clz, String method, Class<?> ... classes) {
        try {
            return getMethod(clz, method, classes);
        } catch (IllegalArgumentException | NoSuchMethodException | IllegalAccessException e) {
            return null;
        }
    }

    /**
     * Gets method no throw.
     *
     * @param obj     the obj
     * @param method  the method
     * @param classes the classes
     * @return the method no throw
     */
    public static Method getMethodNoThrow(Object obj, String method, Class<?> ... classes) {
        try {
            return getMethod(obj.getClass(), method, classes);
        } catch (IllegalArgumentException | NoSuchMethodException | IllegalAccessException e) {
            return null;
        }
    }

    /**
     * Gets method.
     *
     * @param obj     the obj
     * @param method  the method
     * @param classes the classes
     * @return the method
     * @throws NoSuchMethodException    the no such method exception
     * @throws IllegalArgumentException the illegal argument exception
     * @throws IllegalAccessException   the illegal access exception
     */
    public static Method getMethod(Object obj, String method, Class<?> ... classes) throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException {
        return getMethod(obj.getClass(), method, classes);
    }

    /**
     * Gets method.
     *
     * @param clz     the clz
     * @param method  the method
     * @param classes the classes
     * @return the method
     * @throws NoSuchMethodException    the no such method exception
     * @throws IllegalArgumentException the illegal argument exception
     * @throws IllegalAccessException   the illegal access exception
     */
    private static Method getMethod(Class<?> clz, String method, Class<?> ... classes) throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException {
        // Searches the declared methods of clz, private ones included, then each superclass in
        // turn. Parameter types must match exactly. Methods declared only on interfaces are never
        // found, because only the superclass chain is walked.
        try {
            Method m = clz.getDeclaredMethod(method, classes);
            // Applied to every returned Method, so private and protected methods can be invoked
            // too.
            m.setAccessible(true);
            return m;
        } catch (NoSuchMethodException e) {
            Class<?> superClz = clz.getSuperclass();
            // The walk ends at Object, whose superclass is null. The exception from the topmost
            // class reached is the one propagated.
            if (superClz != null && !superClz.equals(clz)) {
                return getMethod(superClz, method, classes);
            }
            throw e;
        }
    }

    /**
     * Gets field no throw.
     *
     * @param obj   the obj
     * @param field the field
     * @return the field no throw
     */
    public static Object getFieldNoThrow(Object obj, String field) {
        // Returns null both when the field is missing and when its value is null.
        try {
            return getField(obj, obj.getClass(), field);
        } catch (IllegalArgumentException | NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }

    /**
     * Gets field.
     *
     * @param obj   the obj
     * @param field the field
     * @return the field
     * @throws NoSuchFieldException     the no such field exception
     * @throws IllegalArgumentException the illegal argument exception
     * @throws IllegalAccessException   the illegal access exception
     */
    public static Object getField(Object obj, String field) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        return getField(obj, obj.getClass(), field);
    }

    /**
     * Gets field.
     *
     * @param obj   the obj
     * @param clz   the clz
     * @param field the field
     * @return the field
     * @throws NoSuchFieldException     the no such field exception
     * @throws IllegalArgumentException the illegal argument exception
     * @throws IllegalAccessException   the illegal access exception
     */
    private static Object getField(Object obj, Class<?> clz, String field) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        // Returns the first field with this name found walking up from clz, so a subclass field
        // hides a superclass field of the same name. For a static field, obj is ignored.
        try {
            Field f = clz.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(obj);
        } catch (NoSuchFieldException e) {
            Class<?> superClz = clz.getSuperclass();
            if (superClz != null && !superClz.equals(clz)) {
                return getField(obj, superClz, field);
            }
            throw e;
        }
    }
}
