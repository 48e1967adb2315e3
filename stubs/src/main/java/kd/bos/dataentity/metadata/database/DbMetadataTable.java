/* Stand-in for the platform's table metadata. */
package kd.bos.dataentity.metadata.database;

public class DbMetadataTable {
    private final String name;
    private final DbMetadataColumnCollection columns = new DbMetadataColumnCollection();

    public DbMetadataTable(String name) {
        this.name = name;
    }

    public DbMetadataColumnCollection getColumns() {
        return columns;
    }
}
