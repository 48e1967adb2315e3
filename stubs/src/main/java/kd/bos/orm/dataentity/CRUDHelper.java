/* Stand-in for the platform's CRUD helper: converters to the column's Java type for numeric columns. */
package kd.bos.orm.dataentity;

import java.math.BigDecimal;
import java.sql.Types;

import kd.bos.dataentity.IFunction;
import kd.bos.dataentity.metadata.database.DbMetadataColumn;

public final class CRUDHelper {
    private CRUDHelper() {
    }

    public static IFunction<Object, Object> getConverterByColumn(DbMetadataColumn column) {
        switch (column.getDbType()) {
            case Types.BIGINT:
                return value -> value == null ? null : new BigDecimal(value.toString()).longValueExact();
            case Types.INTEGER:
                return value -> value == null ? null : new BigDecimal(value.toString()).intValueExact();
            case Types.DECIMAL:
                return value -> value == null ? null : new BigDecimal(value.toString());
            default:
                return null;
        }
    }
}
