/*
 * Checks the metadata derived from a registered type: a lowercased table name, columns and SQL
 * types by ordinal, and conversion of defaults. It also checks the failures for an unknown entity
 * and for an empty table name.
 */
package kd.bos.logorm.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Types;

import org.junit.jupiter.api.Test;

import kd.bos.logorm.example.LogORMExample;
import kd.bos.logorm.exception.LogORMException;

class DataEntityMetaProviderImplTest {
    private final DataEntityMetaProvider provider = DataEntityMetaProvider.getInstance();

    @Test
    void turnsEntityTypeIntoColumns() {
        // The mixed-case alias T_Meta_Log comes back as t_meta_log.
        LogORMExample.registerEntity("meta_log", "T_Meta_Log");
        EntityMetadataContext metadata = provider.getEntityMetadata("meta_log");
        assertEquals("t_meta_log", metadata.getTableName());
        // memo, which has no column, shows up as a null name and SQL type 0.
        assertArrayEquals(new String[]{"fid", "opdate", "fopname", "flevel", "fcontent", "fcontent_tag", null}, metadata.getColumnNames());
        assertArrayEquals(new int[]{Types.BIGINT, Types.TIMESTAMP, Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.NCLOB, 0}, metadata.getSqlTypes());
        // the default "3" goes through the INTEGER column's converter
        assertEquals(3, metadata.getEntityProperty(3).convertAndGetDefaultValueIfNull(null));
    }

    @Test
    void unknownEntityAndEmptyTableNameFail() {
        assertThrows(LogORMException.class, () -> provider.getEntityMetadata("no_such_log"));
        // An empty alias is accepted at registration and rejected only when the metadata is looked
        // up.
        LogORMExample.registerEntity("untabled_log", "");
        assertThrows(LogORMException.class, () -> provider.getEntityMetadata("untabled_log"));
    }
}
