/*
 * Sends a PUT _mapping with the given properties to the current month's index slice of a table.
 * ESAction.execute performs the call and raises any failure, so parse has nothing to read.
 */
package kd.bos.logorm.client.es;

import java.util.Date;

import kd.bos.logorm.client.CompletionResponse;
import kd.bos.logorm.datasource.es.ESDataSource;
import kd.bos.logorm.request.RequestContext;
import kd.bos.logorm.utils.HttpRequest;

/** Adds fields to the mapping of this month's slice of a table. */
public class AddNotExistFieldAction extends ESAction<CompletionResponse> {

    private final String tableName;

    private final MappingPropertiesObject properties;

    public AddNotExistFieldAction(RequestContext context, ESDataSource ds, String tenantId, String accountId,
                                  String tableName, MappingPropertiesObject properties) {
        super(context, ds, tenantId, accountId);
        this.tableName = tableName;
        this.properties = properties;
    }

    @Override
    protected HttpRequest build() {
        // The month is taken when build runs, in the context's zone, so a call made near a month
        // boundary can reach the next slice.
        String endpoint = withoutTypeName(getIndexSliceName(tableName, new Date()) + "/_mapping");
        HttpRequest request = createRequest(endpoint, HttpRequest.ContentType.JSON, HttpRequest.RequestType.PUT);
        request.setData(object2Json(properties));
        return request;
    }

    @Override
    protected CompletionResponse parse(String result) {
        return new CompletionResponse() {};
    }
}
