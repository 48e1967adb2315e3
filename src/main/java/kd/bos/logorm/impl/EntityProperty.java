/*
 * Describes how one property of a log entity maps to storage: its column name, which is null when
 * the property has no column, its JDBC SQL type and its ordinal. It also holds an optional
 * converter and an optional default supplier that turn a raw value into the value that is written.
 */
package kd.bos.logorm.impl;

import java.util.function.Supplier;

import kd.bos.dataentity.IFunction;
import kd.bos.dataentity.metadata.database.DbMetadataColumn;

public class EntityProperty {
    private final String columnName;
    private final int sqlType;
    private final int ordinal;
    private final IFunction<Object, Object> convert;
    private final Supplier<Object> defaultValueGetter;
    private final DbMetadataColumn dbMetadataColumn;

    public EntityProperty(String name, String columnName, int sqlType, int ordinal, IFunction<Object, Object> convert,
                          Supplier<Object> defaultValueGetter, DbMetadataColumn dbMetadataColumn) {
        this.columnName = columnName;
        this.sqlType = sqlType;
        this.ordinal = ordinal;
        this.convert = convert;
        this.defaultValueGetter = defaultValueGetter;
        this.dbMetadataColumn = dbMetadataColumn;
    }

    /**
     * False for a property declared without a column, like memo in LogORMExample, which
     * DataEntityMetaProviderImplTest expects to get SQL type 0.
     */
    public boolean hasColumnName() {
        return columnName != null;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getSqlType() {
        return sqlType;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public DbMetadataColumn getDbMetadataColumn() {
        return dbMetadataColumn;
    }

    public Object convertAndGetValue(Object value) {
        // With no converter the value passes through unchanged, null included.
        return convert == null ? value : convert.apply(value);
    }

    public Object convertAndGetDefaultValueIfNull(Object value) {
        // A null value with a supplier returns the supplier's result without running the
        // converter. So DataEntityMetaProviderImplTest's Integer 3 for the default "3" depends on
        // the supplier producing the converted value. Any other value, or null with no supplier,
        // goes through convertAndGetValue.
        return value == null && defaultValueGetter != null ? defaultValueGetter.get() : convertAndGetValue(value);
    }
}
