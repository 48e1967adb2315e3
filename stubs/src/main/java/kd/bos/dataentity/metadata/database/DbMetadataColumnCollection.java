/* Stand-in for the platform's column collection. */
package kd.bos.dataentity.metadata.database;

import java.util.ArrayList;

public class DbMetadataColumnCollection extends ArrayList<DbMetadataColumn> {
    public DbMetadataColumn getItem(String name) {
        for (DbMetadataColumn column : this) {
            if (column.getName().equalsIgnoreCase(name)) {
                return column;
            }
        }
        return null;
    }
}
