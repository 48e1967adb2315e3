/* Stand-in for the platform's column metadata. */
package kd.bos.dataentity.metadata.database;

public class DbMetadataColumn {
    private final String name;
    private final int dbType;
    private final Object defaultValue;

    public DbMetadataColumn(String name, int dbType, Object defaultValue) {
        this.name = name;
        this.dbType = dbType;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public int getDbType() {
        return dbType;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
