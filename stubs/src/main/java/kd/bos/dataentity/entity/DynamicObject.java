/* Stand-in for the platform's dynamic object: one value slot per property ordinal and the set of written ones. */
package kd.bos.dataentity.entity;

import java.util.BitSet;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Object[] values;
    private final BitSet dirty = new BitSet();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        values = new Object[type.getProperties().size()];
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object[] getValues() {
        return values;
    }

    public BitSet getDirty() {
        return dirty;
    }

    public Object get(String name) {
        return property(name).getValueFast(this);
    }

    public void set(String name, Object value) {
        ((ISimpleProperty) property(name)).setValueFast(this, value);
    }

    private IDataEntityProperty property(String name) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property.getName().equalsIgnoreCase(name)) {
                return property;
            }
        }
        throw new IllegalArgumentException("No property " + name + " in " + type.getName());
    }
}
