/*
 * Wraps a JSON query node and exposes it as an object that serializes to an Elasticsearch
 * delete-by-query body. getQuery builds a new DeleteByQueryObject on each call, and its serializer
 * writes the stored node under "query", or a match_all query when the node is null.
 */
package kd.bos.logorm.client.es;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kd.bos.logorm.client.CompletionResponse;

public class TranslateResponse implements CompletionResponse {
    private final JsonNode query;

    public TranslateResponse(JsonNode query) {
        this.query = query;
    }


    public DeleteByQueryObject getQuery() {
        return new DeleteByQueryObject(query);
    }

    public static class DeleteByQueryObject implements ElasticSearchObjectSerializable {
        private final JsonNode query;

        public DeleteByQueryObject(JsonNode query) {
            this.query = query;
        }

        @Override
        public void serialize(JsonGenerator jgen, SerializerProvider provider) throws IOException {
            jgen.writeStartObject();
            // A null query produces {"query":{"match_all":{}}}, which matches every document in
            // the index.
            if (query != null) {
                jgen.writeObjectField("query", query);
            } else {
                Map<String, Map<String, Object>> matchAll = new HashMap<>();
                matchAll.put("match_all", new HashMap<>());
                jgen.writeObjectField("query", matchAll);
            }
            jgen.writeEndObject();
        }
    }

}
