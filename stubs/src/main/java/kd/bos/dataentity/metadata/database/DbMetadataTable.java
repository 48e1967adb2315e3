/* Stand-in for the platform's table metadata. */
package kd.bos.dataentity.metadata.database;

public class DbMetadataTable {
    private final DbMetadataColumnCollection columns = new DbMetadataColumnCollection();

    /**
     * Drops the name, which the platform's table metadata keeps.
     */
    public DbMetadataTable(String name) {
    }

    public DbMetadataColumnCollection getColumns() {
        return columns;
    }
}
