/*
 * Carries one batch write as parallel data. Columns and SQL types are indexed by property ordinal,
 * and each row has a value array, a BitSet of the ordinals to write, and an opdate.
 * BatchSaveActionBuilder fills it and BatchSaveAction executes it.
 */
package kd.bos.logorm.request;

import java.util.BitSet;
import java.util.Date;
import java.util.List;

/** Rows of one entity: values by property ordinal, the ordinals written and each row's opdate. */
public class BatchSaveRequest {
    /**
     * In BatchSaveActionBuilderTest, INSERT marks ordinals 0 to 5 (every column) while UPDATE
     * marks only the written ordinals plus the key, e.g. {0, 4}.
     */
    public enum Operator {
        INSERT, UPDATE, SAVE
    }

    private final String table;
    private final String[] columns;
    private final int[] fieldSqlTypes;
    /**
     * Position of the key inside each row array; the tests' rows carry the id at 0.
     */
    private final int primaryValueIndex;
    private final Operator operator;
    /**
     * rows, dirty and optDate are parallel: entry i of each list describes the same row.
     */
    private final List<Object[]> rows;
    private final List<BitSet> dirty;
    private final List<Date> optDate;

    public BatchSaveRequest(String entityName, String table, String[] columns, int[] fieldSqlTypes, int primaryValueIndex,
                            Operator operator, List<Object[]> rows, List<BitSet> dirty, List<Date> optDate) {
        // The arrays and lists are stored as given, not copied, so later changes by the caller
        // show through the getters.
        this.table = table;
        this.columns = columns;
        this.fieldSqlTypes = fieldSqlTypes;
        this.primaryValueIndex = primaryValueIndex;
        this.operator = operator;
        this.rows = rows;
        this.dirty = dirty;
        this.optDate = optDate;
    }

    public String getTable() {
        return table;
    }

    public String[] getColumns() {
        return columns;
    }

    public int[] getFieldSqlTypes() {
        return fieldSqlTypes;
    }

    public int getPrimaryValueIndex() {
        return primaryValueIndex;
    }

    public Operator getOperator() {
        return operator;
    }

    public List<Object[]> getRows() {
        return rows;
    }

    public List<BitSet> getDirty() {
        return dirty;
    }

    public List<Date> getOptDate() {
        return optDate;
    }
}
