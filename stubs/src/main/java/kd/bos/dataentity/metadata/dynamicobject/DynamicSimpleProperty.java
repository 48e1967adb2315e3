/* Stand-in for the platform's simple property: the value sits at its ordinal in the object, and a write marks it dirty. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty implements ISimpleProperty {
    private final String name;
    private final String alias;
    private final Class<?> propertyType;
    private final Object defaultValue;
    int ordinal;
    boolean primaryKey;

    public DynamicSimpleProperty(String name, String alias, Class<?> propertyType, Object defaultValue) {
        this.name = name;
        this.alias = alias;
        this.propertyType = propertyType;
        this.defaultValue = defaultValue;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    @Override
    public Object getValueFast(Object dataEntity) {
        return ((DynamicObject) dataEntity).getValues()[ordinal];
    }

    @Override
    public void setValueFast(Object dataEntity, Object value) {
        ((DynamicObject) dataEntity).getValues()[ordinal] = value;
        ((DynamicObject) dataEntity).getDirty().set(ordinal);
    }
}
