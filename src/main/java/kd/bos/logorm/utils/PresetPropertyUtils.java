/*
 * Finds the opdate property of an entity type and reads its Date from an entity. It also gives the
 * name used as the sort column.
 */
package kd.bos.logorm.utils;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/** The preset property every log entity carries: its operation date, also the sort column. */
public final class PresetPropertyUtils {
    private static final String OPDATE = "opdate";

    private PresetPropertyUtils() {
    }

    public static IDataEntityProperty getOpDateProperty(IDataEntityType type) {
        // Linear scan on every call; the first property whose name matches ignoring case wins, so
        // "OpDate" would match too.
        for (IDataEntityProperty property : type.getProperties()) {
            if (OPDATE.equalsIgnoreCase(property.getName())) {
                return property;
            }
        }
        // Null when the type has no such property, and getOpDate then gives null rather than
        // throwing.
        return null;
    }

    public static Date getOpDate(DynamicObject object) {
        IDataEntityProperty property = getOpDateProperty(object.getDataEntityType());
        // The cast throws ClassCastException if the property holds anything other than a Date.
        return property == null ? null : (Date) property.getValueFast(object);
    }

    public static String getSortColumnName() {
        // Returns the property name, not its column alias; they coincide ("opdate") in the example
        // entity.
        return OPDATE;
    }
}
