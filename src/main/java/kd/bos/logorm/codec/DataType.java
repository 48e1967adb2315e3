/*
 * Elasticsearch field types for columns, chosen from java.sql.Types codes; DATE also selects date
 * encoding in CodecFactory.
 */
package kd.bos.logorm.codec;

import java.sql.Types;

public enum DataType {
    KEYWORD("keyword"), TEXT("text"), LONG("long"), DOUBLE("double"), BOOLEAN("boolean"), DATE("date");

    private final String esType;

    DataType(String esType) {
        this.esType = esType;
    }

    public String getEsType() {
        return esType;
    }

    /**
     * Large text types map to TEXT, integer types to LONG, and decimals and floats to DOUBLE. Bit
     * and boolean map to BOOLEAN, and date, time and timestamp to DATE. Anything else, such as
     * VARCHAR or CHAR, falls to KEYWORD.
     */
    public static DataType getByJdbcType(int jdbcType) {
        switch (jdbcType) {
            case Types.CLOB:
            case Types.NCLOB:
            case Types.LONGNVARCHAR:
                return TEXT;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
                return LONG;
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                return DOUBLE;
            case Types.BIT:
            case Types.BOOLEAN:
                return BOOLEAN;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return DATE;
            default:
                return KEYWORD;
        }
    }
}
