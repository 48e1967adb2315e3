/*
 * POSTs a _flush for one entity's monthly index slice, with the month chosen by the given date;
 * the answer body is not read.
 */
package kd.bos.logorm.client.es;

import java.util.Date;

import kd.bos.logorm.client.CompletionResponse;
import kd.bos.logorm.datasource.es.ESDataSource;
import kd.bos.logorm.request.RequestContext;
import kd.bos.logorm.utils.HttpRequest;

/** Flushes the index slice of an entity's table. */
public class FlushIndexAction extends ESAction<CompletionResponse> {

    private final String entityName;

    private final Date date;

    private final boolean force;

    /**
     * Flushes without force by default.
     */
    public FlushIndexAction(RequestContext context, ESDataSource ds, String tenantId, String accountId, String entityName, Date date) {
        this(context, ds, tenantId, accountId, entityName, date, false);
    }

    public FlushIndexAction(RequestContext context, ESDataSource ds, String tenantId, String accountId, String entityName, Date date, boolean force) {
        super(context, ds, tenantId, accountId);
        this.entityName = entityName;
        this.date = date;
        this.force = force;
    }

    @Override
    protected HttpRequest build() {
        // The entity name is resolved to its table through the context's metadata provider. The
        // slice name then adds the account and the date's month.
        String tableName = context.getDataEntityMetaProvider().getEntityMetadata(entityName).getTableName();
        // force=true is added only when asked; for example, a force flush of T_LOG posts to t_log_
        // followed by the account and month, then /_flush?force=true.
        String endpoint = getIndexSliceName(tableName, date) + "/_flush" + (force ? "?force=true" : "");
        return createRequest(endpoint, HttpRequest.ContentType.JSON, HttpRequest.RequestType.POST);
    }

    @Override
    protected CompletionResponse parse(String result) {
        return new CompletionResponse() {};
    }
}
