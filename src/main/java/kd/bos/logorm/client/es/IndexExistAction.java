/*
 * Checks one monthly index slice by sending GET on its name; a successful answer means the slice
 * exists.
 */
package kd.bos.logorm.client.es;

import java.util.Date;

import kd.bos.logorm.client.CompletionResponse;
import kd.bos.logorm.datasource.es.ESDataSource;
import kd.bos.logorm.request.RequestContext;
import kd.bos.logorm.utils.HttpRequest;

/** Asks for a table's index slice; a missing one fails with IndexNotFoundException. */
public class IndexExistAction extends ESAction<CompletionResponse> {

    private final String sliceTableName;

    public IndexExistAction(RequestContext context, ESDataSource ds, String tenantId, String accountId, String tableName, Date date) {
        super(context, ds, tenantId, accountId);
        // The slice name is fixed at construction from the given date, so getSliceTableName
        // reports exactly the index that was checked.
        this.sliceTableName = getIndexSliceName(tableName, date);
    }

    public String getSliceTableName() {
        return sliceTableName;
    }

    @Override
    protected HttpRequest build() {
        return createRequest(sliceTableName, HttpRequest.ContentType.JSON, HttpRequest.RequestType.GET);
    }

    @Override
    protected CompletionResponse parse(String result) {
        // Reaching parse already means the status was below 300.
        return new CompletionResponse() {};
    }
}
