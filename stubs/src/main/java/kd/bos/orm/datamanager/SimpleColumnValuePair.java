/* Stand-in for the platform's column and value pair. */
package kd.bos.orm.datamanager;

import kd.bos.dataentity.metadata.database.DbMetadataColumn;

public class SimpleColumnValuePair {
    private final Object value;

    public SimpleColumnValuePair(DbMetadataColumn column, Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
