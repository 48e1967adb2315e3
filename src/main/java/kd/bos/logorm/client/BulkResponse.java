package kd.bos.logorm.client;

import java.util.List;

/**
 * Per row of a batch: 1 when it was written, else 0, and the id it was written under (0 when it failed).
 */
public class BulkResponse implements CompletionResponse {
    private final List<String> errors;
    private final int[] results;
    private final long[] ids;

    public BulkResponse(List<String> errors, int[] results, long[] ids) {
        this.errors = errors;
        this.results = results;
        this.ids = ids;
    }

    public int[] getResults() {
        return results;
    }

    public long[] getIds() {
        return ids;
    }
}
