/*
 * Keeps an entity's properties, with column names and SQL types copied into arrays indexed like
 * the properties, so callers can walk all three by one position.
 */
package kd.bos.logorm.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * The properties of one entity in ordinal order, with its table name. Column names and SQL types
 * have one entry per property: null and 0 where the property has no column.
 */
public class EntityMetadataContext {
    private final String tableName;
    private final EntityProperty[] properties;
    private final String[] columnNames;
    private final int[] sqlTypes;

    public EntityMetadataContext(String entityName, String tableName, EntityProperty[] properties) {
        this.tableName = tableName;
        this.properties = properties;
        columnNames = new String[properties.length];
        sqlTypes = new int[properties.length];
        // Copied once here; later changes to a property do not reach the arrays.
        for (int i = 0; i < properties.length; i++) {
            columnNames[i] = properties[i].getColumnName();
            sqlTypes[i] = properties[i].getSqlType();
        }
    }

    public String getTableName() {
        return tableName;
    }

    public EntityProperty[] getProperties() {
        return properties;
    }

    /**
     * index must lie between 0 and properties.length - 1.
     */
    public EntityProperty getEntityProperty(int index) {
        return properties[index];
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    public int[] getSqlTypes() {
        return sqlTypes;
    }

    /**
     * Keeps column order and drops properties without a column, so the list can be shorter than
     * the arrays.
     */
    public List<String> getNoneNullColumnNames() {
        List<String> names = new ArrayList<>(columnNames.length);
        for (String name : columnNames) {
            if (name != null) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * The match is case-insensitive and the first match wins. Properties without a column never
     * match, and an unknown name gives null; columnName itself must not be null.
     */
    public EntityProperty getColumnProperty(String columnName) {
        for (EntityProperty property : properties) {
            if (columnName.equalsIgnoreCase(property.getColumnName())) {
                return property;
            }
        }
        return null;
    }
}
