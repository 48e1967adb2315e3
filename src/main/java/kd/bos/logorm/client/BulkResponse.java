package kd.bos.logorm.client;

import java.util.List;

/** Per row: 1 when written, else 0, and its id (0 when it failed). */
public class BulkResponse implements CompletionResponse {
    private final int[] results;
    private final long[] ids;

    public BulkResponse(List<String> errors, int[] results, long[] ids) {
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
