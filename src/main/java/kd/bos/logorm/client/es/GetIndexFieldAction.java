/*
 * Reads which fields the current month's index slice of a table has. build asks for the slice's
 * mapping, with the type name switched off on older servers. parse turns the response into the
 * index name and one Field per property name.
 */
package kd.bos.logorm.client.es;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.logorm.datasource.es.ESDataSource;
import kd.bos.logorm.request.RequestContext;
import kd.bos.logorm.utils.HttpRequest;

/** Reads the fields of the mapping of this month's slice of a table. */
public class GetIndexFieldAction extends ESAction<GetIndexFieldResponse> {

    private final String tableName;

    public GetIndexFieldAction(String tableName, RequestContext context, ESDataSource ds, String tenantId, String accountId) {
        super(context, ds, tenantId, accountId);
        this.tableName = tableName;
    }

    @Override
    protected HttpRequest build() {
        String endpoint = withoutTypeName(getIndexSliceName(tableName, new Date()) + "/_mapping");
        return createRequest(endpoint, HttpRequest.ContentType.JSON, HttpRequest.RequestType.GET);
    }

    @Override
    protected GetIndexFieldResponse parse(String result) throws JsonProcessingException {
        // The response is an object keyed by index name, and its first entry is taken as the index
        // asked for.
        Map.Entry<String, JsonNode> index = OBJECT_MAPPER.readTree(result).fields().next();
        List<GetIndexFieldResponse.Field> fields = new ArrayList<>();
        // A missing mappings or properties node yields no names, so the field list comes back
        // empty rather than raising an error.
        Iterator<String> names = index.getValue().path("mappings").path("properties").fieldNames();
        while (names.hasNext()) {
            fields.add(new GetIndexFieldResponse.Field(names.next()));
        }
        return new GetIndexFieldResponse(index.getKey(), fields);
    }
}
