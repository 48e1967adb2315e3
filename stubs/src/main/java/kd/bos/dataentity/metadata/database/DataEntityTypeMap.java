/* Stand-in for the platform's entity-to-table map: a table named after the type's alias, a column per aliased property. */
package kd.bos.dataentity.metadata.database;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DataEntityTypeMap {
    private final DbMetadataTable dbTable;

    private DataEntityTypeMap(DbMetadataTable dbTable) {
        this.dbTable = dbTable;
    }

    public static DataEntityTypeMap Build(IDataEntityType type, RefObject<DbMetadataDatabase> database) {
        DbMetadataTable table = new DbMetadataTable(type.getAlias());
        for (IDataEntityProperty property : type.getProperties()) {
            if (property.getAlias() != null && !property.getAlias().trim().isEmpty()) {
                DynamicSimpleProperty simple = (DynamicSimpleProperty) property;
                table.getColumns().add(new DbMetadataColumn(property.getAlias(), dbType(simple.getPropertyType()), simple.getDefaultValue()));
            }
        }
        database.setValue(new DbMetadataDatabase());
        return new DataEntityTypeMap(table);
    }

    private static int dbType(Class<?> type) {
        if (type == Long.class) {
            return Types.BIGINT;
        } else if (type == Integer.class) {
            return Types.INTEGER;
        } else if (type == BigDecimal.class) {
            return Types.DECIMAL;
        } else if (type == Boolean.class) {
            return Types.BOOLEAN;
        } else if (type == Date.class) {
            return Types.TIMESTAMP;
        }
        return Types.VARCHAR;
    }

    public DbMetadataTable getDbTable() {
        return dbTable;
    }
}
