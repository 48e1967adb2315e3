/*
 * Result of GetIndexFieldAction: the index name the server answered with and the field names in
 * the order the mapping lists them.
 */
package kd.bos.logorm.client.es;

import java.util.List;

import kd.bos.logorm.client.CompletionResponse;

/** The fields that an index's mapping holds. */
public class GetIndexFieldResponse implements CompletionResponse {
    private final String index;
    private final List<Field> fields;

    public GetIndexFieldResponse(String index, List<Field> fields) {
        this.index = index;
        this.fields = fields;
    }

    public String getIndex() {
        return index;
    }

    public List<Field> getFields() {
        return fields;
    }

    /**
     * One mapping field, known only by name; its type is not kept.
     */
    public static class Field {
        private final String name;

        public Field(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
