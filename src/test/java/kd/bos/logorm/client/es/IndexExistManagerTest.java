/*
 * Covers createMappingIfNotExist, which makes the current month's slice with a mapping derived
 * from the entity. It also covers the cache of slices already seen, a call for table t_isv_1 that
 * succeeds against an unreachable server, and creation on a background thread. Finally it checks
 * that ElasticFieldUpdateManager adds to an existing index the entity's columns that it lacks.
 */
package kd.bos.logorm.client.es;

import static kd.bos.logorm.TestES.CONTEXT;
import static kd.bos.logorm.TestES.client;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.query.ORMEntityInvokerImpl;
import kd.bos.logorm.TestES;
import kd.bos.logorm.datasource.es.ESDataSource;
import kd.bos.logorm.example.LogORMExample;
import kd.bos.logorm.exception.LogORMException;
import kd.bos.logorm.impl.DataEntityMetaProvider;
import stubs.elasticsearch.ElasticsearchStandIn;

/** Index creation (IndexExistManager) and new fields (ElasticFieldUpdateManager). */
class IndexExistManagerTest {
    static {
        // Registration happens in the static block, so every entity exists before any test runs.
        LogORMExample.registerEntity("index_log", "t_index_log");
        // an earlier version of field_log, with its key alone
        DynamicObjectType earlier = new DynamicObjectType("field_log_v1");
        // Shares the table alias t_field_log with field_log, so both entities map to the same
        // slice.
        earlier.setAlias("t_field_log");
        earlier.addProperty(new DynamicSimpleProperty("id", "fid", Long.class, null));
        ORMEntityInvokerImpl.register(earlier);
        LogORMExample.registerEntity("field_log", "t_field_log");
    }

    private final Date now = new Date();

    /**
     * Derived from the example entity: Long and Integer give long, Date gives date, the String
     * fopname and the large text fcontent give keyword, and fcontent_tag, with SQL type NCLOB,
     * gives text. memo has no column and is absent.
     */
    static final String MAPPING = "{\"fid\":{\"type\":\"long\"},\"opdate\":{\"type\":\"date\"},\"fopname\":{\"type\":\"keyword\"},"
            + "\"flevel\":{\"type\":\"long\"},\"fcontent\":{\"type\":\"keyword\"},\"fcontent_tag\":{\"type\":\"text\"}}";

    @Test
    void createsMissingSliceWithMapping() throws Exception {
        // Account "index" is used nowhere else, so the slice is created here rather than found in
        // the cache.
        IndexExistManager.createMappingIfNotExist(CONTEXT, client(TestES.ES, "index"), "tenant", "index", "t_index_log", "index_log", now);
        assertEquals(MAPPING, TestES.mapping("t_index_log", "index"));
    }

    @Test
    void remembersSliceUntilCacheClearedAndSkipsDefaultTable() {
        ElasticsearchStandIn down = TestES.start("7.10.2");
        // Started and then stopped, so requests to its port are refused; any call that reaches
        // this server fails.
        down.stop();
        ESDataSource unreachable = client(down, "down");
        // Creates the slice on the live server and caches it under tenant, account "cached" and
        // t_index_log.
        IndexExistManager.createMappingIfNotExist(CONTEXT, client(TestES.ES, "cached"), "tenant", "cached", "t_index_log", "index_log", now);
        // Same key: the cache answers, so the unreachable server is never contacted and no
        // exception is raised.
        IndexExistManager.createMappingIfNotExist(CONTEXT, unreachable, "tenant", "cached", "t_index_log", "index_log", now);
        // A different table, t_isv_1, also returns without error although the server is
        // unreachable.
        IndexExistManager.createMappingIfNotExist(CONTEXT, unreachable, "tenant", "cached", "t_isv_1", "index_log", now);
        // The cache is static and shared by all tests; after clearing it, the same call must reach
        // the server, so it throws.
        IndexExistManager.clearIndexExistCache();
        assertThrows(LogORMException.class,
                () -> IndexExistManager.createMappingIfNotExist(CONTEXT, unreachable, "tenant", "cached", "t_index_log", "index_log", now));
    }

    @Test
    void backgroundCallCreatesIndex() throws Exception {
        // Returns before the index exists, so the loop polls up to 100 times at 50 ms, about 5 s,
        // until a mapping appears.
        IndexExistManager.asyncCreateMappingIfNotExist(CONTEXT, client(TestES.ES, "async"), "tenant", "async", "t_index_log", "index_log", now);
        for (int i = 0; i < 100 && TestES.mapping("t_index_log", "async").equals(""); i++) {
            Thread.sleep(50);
        }
        assertEquals(MAPPING, TestES.mapping("t_index_log", "async"));
    }

    @Test
    void fieldUpdateAddsColumnsTheIndexLacks() throws Exception {
        // The slice starts with the mapping of field_log_v1, which holds fid alone.
        IndexExistManager.createMappingIfNotExist(CONTEXT, client(TestES.ES, "field"), "tenant", "field", "t_field_log", "field_log_v1", now);
        // Run with the full field_log metadata; ending equal to MAPPING shows that every other
        // column was added.
        ElasticFieldUpdateManager.updateField("field_log", CONTEXT, "tenant", "field", DataEntityMetaProvider.getInstance().getEntityMetadata("field_log"));
        assertEquals(MAPPING, TestES.mapping("t_field_log", "field"));
    }

    @Test
    void fieldUpdateOfMissingIndexReturnsQuietly() {
        // Only points the client property at the server; no slice exists for account field_none,
        // and the test passes if updateField throws nothing.
        client(TestES.ES, "field_none");
        ElasticFieldUpdateManager.updateField("field_log", CONTEXT, "tenant", "field_none", DataEntityMetaProvider.getInstance().getEntityMetadata("field_log"));
    }
}
