/*
 * Checks how BatchSaveActionBuilder turns DynamicObjects into a BatchSaveRequest. It covers full
 * rows and generated keys on insert, only the written columns plus the key on update, and error
 * messages that name the 1-based row.
 */
package kd.bos.logorm.impl;

import static kd.bos.logorm.example.LogORMExample.newRow;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.logorm.example.LogORMExample;
import kd.bos.logorm.exception.LogORMException;
import kd.bos.logorm.request.BatchSaveRequest;
import kd.bos.logorm.request.BatchSaveRequest.Operator;

class BatchSaveActionBuilderTest {
    private static final DynamicObjectType TYPE = LogORMExample.registerEntity("builder_log", "t_builder_log");
    private final Date now = new Date();

    private static BatchSaveRequest build(Operator operator, DynamicObject... rows) {
        return new BatchSaveActionBuilder(Arrays.asList(rows), operator, DataEntityMetaProvider.getInstance()).build();
    }

    @Test
    void insertWritesEveryColumnAndGeneratesNullKey() {
        DynamicObject row = newRow(TYPE, null, "login", now);
        BatchSaveRequest request = build(Operator.INSERT, row, newRow(TYPE, 5L, "logout", now));
        // Read after build because the builder writes the generated key back into the row.
        Object id = row.get("id");
        // Ordinal order: level's null became the default 3, while content, content_tag and memo
        // stay null.
        assertArrayEquals(new Object[]{id, now, "login", 3, null, null, null}, request.getRows().get(0));
        // Ordinals 0 to 5; memo at 6 has no column and is never written.
        assertEquals("{0, 1, 2, 3, 4, 5}", request.getDirty().get(1).toString());
        assertEquals(Arrays.asList(now, now), request.getOptDate());
    }

    @Test
    void nonLongKeyAndNullOpdateFailWithRowNumber() {
        // Rows are counted from 1, so the second row is reported; an Integer key fails even though
        // it is numeric.
        LogORMException e = assertThrows(LogORMException.class, () -> build(Operator.INSERT, newRow(TYPE, 1L, "a", now), newRow(TYPE, 2, "b", now)));
        assertEquals("Batch INSERT fail, row: 2 primary type is java.lang.Integer, the primary type must be long.", e.getMessage());
        // opdate must be present for UPDATE as well as INSERT.
        e = assertThrows(LogORMException.class, () -> build(Operator.UPDATE, newRow(TYPE, 1L, "a", null)));
        assertEquals("Batch UPDATE fail, row: 1 opdate is null.", e.getMessage());
    }

    @Test
    void updateWritesDirtyColumnsAndKey() {
        DynamicObject row = newRow(TYPE, 9L, "login", now);
        // Clearing leaves content as the only written property.
        row.getDirty().clear();
        row.set("content", "changed");
        BatchSaveRequest request = build(Operator.UPDATE, row);
        // Only the key and content carry values; on update, level is not defaulted.
        assertArrayEquals(new Object[]{9L, null, null, null, "changed", null, null}, request.getRows().get(0));
        // The key's ordinal 0 is included even though it was not written after the clear.
        assertEquals("{0, 4}", request.getDirty().get(0).toString());
    }
}
