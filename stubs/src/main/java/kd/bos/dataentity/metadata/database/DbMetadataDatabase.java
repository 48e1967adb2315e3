/* Stand-in for the platform's database metadata. */
package kd.bos.dataentity.metadata.database;

public class DbMetadataDatabase {
    private final DbMetadataTable table;

    public DbMetadataDatabase(DbMetadataTable table) {
        this.table = table;
    }
}
