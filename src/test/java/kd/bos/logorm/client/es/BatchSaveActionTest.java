/*
 * Runs BatchSaveAction against the shared server. It checks an insert followed by an update of the
 * same key through the bulk API, per-row results when some rows fail and an exception when all
 * fail, and a thread-bound refresh policy reaching the endpoint.
 */
package kd.bos.logorm.client.es;

import static kd.bos.logorm.TestES.CONTEXT;
import static kd.bos.logorm.example.LogORMExample.newRow;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.OffsetDateTime;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.logorm.TestES;
import kd.bos.logorm.client.BulkResponse;
import kd.bos.logorm.example.LogORMExample;
import kd.bos.logorm.exception.LogORMException;
import kd.bos.logorm.impl.BatchSaveActionBuilder;
import kd.bos.logorm.impl.DataEntityMetaProvider;
import kd.bos.logorm.impl.LogORMContext;
import kd.bos.logorm.impl.LogORMContextAutoCloseable;
import kd.bos.logorm.request.BatchSaveRequest;
import kd.bos.logorm.request.BatchSaveRequest.Operator;

class BatchSaveActionTest {
    /**
     * Registered once when the class loads; the name and table are unique among the test classes,
     * so this index slice is not shared with them.
     */
    private static final DynamicObjectType TYPE = LogORMExample.registerEntity("bulk_log", "t_bulk_log");
    private final Date now = new Date();

    /**
     * Each action gets a fresh client for account "bulk", so every row lands in the
     * t_bulk_log_bulk_ slice for the current month.
     */
    private static BatchSaveAction action(Operator operator, DynamicObject... rows) {
        BatchSaveRequest request = new BatchSaveActionBuilder(Arrays.asList(rows), operator, DataEntityMetaProvider.getInstance()).build();
        return new BatchSaveAction(CONTEXT, TestES.client(TestES.ES, "bulk"), request, "tenant", "bulk");
    }

    @Test
    void insertsAndUpdatesWithBulkApi() throws Exception {
        BulkResponse inserted = action(Operator.INSERT, newRow(TYPE, 11L, "login", now)).execute();
        BulkResponse updated = action(Operator.UPDATE, newRow(TYPE, 11L, "logout", now)).execute();
        // Reads document 11 back directly from that slice to see what the update stored.
        JsonNode source = TestES.get("/" + TestES.slice("t_bulk_log", "bulk") + "/_doc/11").path("_source");
        // The insert reports the key it used, and the update reports one row changed.
        assertArrayEquals(new long[]{11}, inserted.getIds());
        assertArrayEquals(new int[]{1}, updated.getResults());
        assertEquals("logout", source.path("fopname").asText());
        String opdate = source.path("opdate").asText();
        // The stored opdate is ISO text with an offset; it must be the same instant as now and
        // carry +08:00, the Asia/Shanghai offset.
        assertEquals(now.getTime(), OffsetDateTime.parse(opdate).toInstant().toEpochMilli());
        assertEquals("+08:00", opdate.substring(opdate.length() - 6));
    }

    @Test
    void failedRowsGiveZeroAndAllFailedThrows() {
        // Key 21 now exists, so inserting it again fails for that row only: 21 gives 0 and 22
        // gives 1.
        action(Operator.INSERT, newRow(TYPE, 21L, "login", now)).execute();
        BulkResponse response = action(Operator.INSERT, newRow(TYPE, 21L, "login", now), newRow(TYPE, 22L, "login", now)).execute();
        assertArrayEquals(new int[]{0, 1}, response.getResults());
        // Key 31 was never inserted, so the only row fails, and a batch in which every row fails
        // throws instead of returning zeros.
        assertThrows(LogORMException.class, () -> action(Operator.UPDATE, newRow(TYPE, 31L, "login", now)).execute());
    }

    @Test
    void boundRefreshPolicyReachesEndpoint() {
        LogORMContext context = new LogORMContext();
        context.setRefreshPolicy(RefreshPolicy.WAIT_UNTIL);
        try (LogORMContextAutoCloseable ignored = LogORMContextAutoCloseable.create(context)) {
            // Only build() runs, so the endpoint is checked without sending anything; WAIT_UNTIL
            // becomes refresh=wait_for. Closing the block unbinds the context, so later tests on
            // this thread send no refresh parameter.
            assertEquals("_bulk?refresh=wait_for", action(Operator.INSERT, newRow(TYPE, 41L, "login", now)).build().getEndpoint());
        }
    }
}
