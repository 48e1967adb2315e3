/* Stand-in for the platform's database metadata. */
package kd.bos.dataentity.metadata.database;

public class DbMetadataDatabase {
}
