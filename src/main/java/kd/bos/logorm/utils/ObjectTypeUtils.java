/*
 * Gives an object's runtime class name, e.g. java.lang.Integer, or "null" for a null reference.
 */
package kd.bos.logorm.utils;

public final class ObjectTypeUtils {
    private ObjectTypeUtils() {
    }

    public static String getTypeName(Object object) {
        return object == null ? "null" : object.getClass().getName();
    }
}
