/* Stand-in for the platform's dynamic entity type: its properties in ordinal order. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private String alias;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void addProperty(DynamicSimpleProperty property) {
        property.ordinal = properties.size();
        properties.add(property);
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
    public ISimpleProperty getPrimaryKey() {
        for (IDataEntityProperty property : properties) {
            if (((DynamicSimpleProperty) property).primaryKey) {
                return (ISimpleProperty) property;
            }
        }
        return null;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    @Override
    public List<IDataEntityProperty> getDirtyProperties(Object dataEntity) {
        List<IDataEntityProperty> dirty = new ArrayList<>();
        for (IDataEntityProperty property : properties) {
            if (((DynamicObject) dataEntity).getDirty().get(property.getOrdinal())) {
                dirty.add(property);
            }
        }
        return dirty;
    }
}
