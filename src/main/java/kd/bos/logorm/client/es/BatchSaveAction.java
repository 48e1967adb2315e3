/*
 * Turns a batch save request into one Elasticsearch _bulk POST and reads the per-item results
 * back. The constructor captures the refresh policy from the current thread's LogORM context.
 * build() writes a newline-delimited body with an action line and a source line for each row.
 * parse() maps each returned item to a success flag and an id. One operator applies to the whole
 * batch: INSERT becomes create, UPDATE becomes update and SAVE becomes index, and any other
 * operator fails while building.
 */
package kd.bos.logorm.client.es;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.BitSet;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.government.storage.impl.elasticsearch.client.ElasticsearchConfig;
import kd.bos.government.util.ElasticSearchUtil;
import kd.bos.logorm.client.BulkResponse;
import kd.bos.logorm.codec.CodecFactory;
import kd.bos.logorm.datasource.es.ESConfig;
import kd.bos.logorm.datasource.es.ESDataSource;
import kd.bos.logorm.exception.LogORMExceptionFactory;
import kd.bos.logorm.impl.LogORMContext;
import kd.bos.logorm.impl.LogORMContextAutoCloseable;
import kd.bos.logorm.request.BatchSaveRequest;
import kd.bos.logorm.request.RequestContext;
import kd.bos.logorm.utils.HttpRequest;

/**
 * 支持批量插入、更新和保存，其他批量操作不支持
 */
public class BatchSaveAction extends ESAction<BulkResponse> {

    /**
     * Rows, dirty masks and operation dates are all read by the same index i, so the request's
     * three lists must line up one to one.
     */
    private final BatchSaveRequest request;

    /**
     * Null when no LogORM context is bound at construction time; the bulk URL then carries no
     * refresh parameter.
     */
    private final RefreshPolicy refreshPolicy;

    public BatchSaveAction(RequestContext context, ESDataSource ds, BatchSaveRequest request,String tenantId,String accountId) {
        super(context, ds,tenantId,accountId);
        this.request = request;
        // The policy is read here rather than in build(), so it is the one in effect on the thread
        // that created the action.
        LogORMContextAutoCloseable closeable = LogORMContextAutoCloseable.get();
        if(closeable != null && closeable.getContext() != null){
            LogORMContext logORMContext = closeable.getContext();
            this.refreshPolicy = logORMContext.getRefreshPolicy();
        }else{
            this.refreshPolicy = null;
        }
    }

    @Override
    protected HttpRequest build() {
        String endpoint = "_bulk";
        if(refreshPolicy != null){
            // For example, a policy whose value is "wait_for" yields "_bulk?refresh=wait_for".
            endpoint += ("?refresh=" + refreshPolicy.getValue());
        }
        HttpRequest httpRequest = createRequest(endpoint, HttpRequest.ContentType.JSON, HttpRequest.RequestType.POST);
        StringBuilder data = new StringBuilder();
        // One calendar in the context's time zone is shared by every codec call, so date values
        // are encoded in that zone.
        Calendar calendar = Calendar.getInstance(context.getTimeZone());
        for (int i = 0; i < request.getRows().size(); i++) {
            Object[] row = request.getRows().get(i);
            BitSet dirty = request.getDirty().get(i);
            Map<String, Object> head = new HashMap<>(8);
            Map<String, Object> meta = new HashMap<>(8);
            String action;
            // The operator is checked for each row but is the same for all rows; an unsupported
            // one throws before any request is sent.
            if (request.getOperator() == BatchSaveRequest.Operator.INSERT) {
                action = "create";
            } else if (request.getOperator() == BatchSaveRequest.Operator.UPDATE) {
                action = "update";
            } else if (request.getOperator() == BatchSaveRequest.Operator.SAVE) {
                action = "index";
            } else {
                throw LogORMExceptionFactory.create("NotSupportedBatchOperator:%s", request.getOperator());
            }
            head.put(action, meta);
            Map<String, Object> body = new HashMap<>(row.length);

            // The primary key column value becomes the document id, so a create item fails if that
            // id already exists, while index overwrites it.
            meta.put("_id", row[this.request.getPrimaryValueIndex()]);
            // Each row can go to a different index slice, chosen from the table and that row's
            // operation date.
            meta.put("_index", getIndexSliceName(this.request.getTable(), this.request.getOptDate().get(i)));
            ESConfig.ESCluster esCluster = ds.getEsCluster();
            ESConfig.URL url = esCluster.getUrls().get(0);
            ElasticsearchConfig elasticsearchConfig = new ElasticsearchConfig(url.getHost(),url.getPort(),esCluster.getUsername(),esCluster.getPassword(),url.getSchema(),null,null);
            // Clusters at major version 6 or lower still need a mapping type in bulk metadata, so
            // "_doc" is added only there.
            if(ElasticSearchUtil.getVersion(elasticsearchConfig) <= 6){
                meta.put("_type","_doc");
            }

            String[] fields = request.getColumns();
            int[] sqlTypes = request.getFieldSqlTypes();


            for (int j = 0; j < fields.length; j++) {
                // Only columns flagged in the row's dirty bit set are sent; for update this gives
                // a partial document, and for create and index the stored document holds just
                // those fields.
                if (dirty.get(j)) {
                    body.put(fields[j], CodecFactory.getBySQLType(sqlTypes[j]).encode(row[j],calendar));
                }
            }

            data.append(object2Json(head,false)).append('\n');
            // The bulk update action expects the fields under a "doc" key, e.g.
            // {"doc":{"name":"x"}}, while create and index take the fields directly.
            if (request.getOperator() == BatchSaveRequest.Operator.UPDATE) {
                Map<String, Object> updateBody = new HashMap<>(8);
                updateBody.put("doc", body);
                body = updateBody;
            }
            // Every line, the last one included, ends with a newline, which the bulk API requires.
            data.append(object2Json(body,false)).append('\n');
        }
        httpRequest.setData(data.toString());
        return httpRequest;
    }

    @Override
    protected BulkResponse parse(String result) throws JsonProcessingException {

        JsonNode root = OBJECT_MAPPER.readTree(result);
        int took = root.get("took").asInt();// 多少毫秒
        // 这里判断批量操作是否有失败，只做200，201判断。有失败的id和错误信息打印
        StringBuilder errorString = new StringBuilder("Batch insert/update has error,"
                + "the error detail message is :\n");
        int[] intResult = new int[0];
        long[] ids = new long[0];
        JsonNode items = root.get("items");
        boolean allFail = true;
        boolean hasFail = false;
        // If the response has no items array, nothing is checked and empty result arrays are
        // returned.
        if (items instanceof ArrayNode) {
            ArrayNode arrayNode = (ArrayNode) items;
            intResult = new int[arrayNode.size()];
            ids = new long[arrayNode.size()];
            for (int i = 0; i < arrayNode.size(); i++) {
                // Each item is an object with one key naming the action (create, update or index);
                // its single value holds the status, the id and any error.
                JsonNode node = arrayNode.get(i).iterator().next();
                int status = node.get("status").asInt();
                // Ids are read as longs, so a non-numeric id reads as 0.
                long id = node.get("_id").asLong();
                // Example: statuses 201, 409, 200 give intResult [1,0,1] and ids [id0,0,id2]; the
                // failure is logged but the call still returns.
                if (!(status == 200 || status == 201)) {
                    hasFail = true;
                    intResult[i] = 0;
                    ids[i] = 0;
                    JsonNode error = node.get("error");
                    if (error != null) {
                        String errorMsg = error.get("reason").asText("");
                        JsonNode causeBy = error.get("caused_by");
                        if (causeBy != null) {
                            errorMsg += ';';
                            errorMsg += causeBy.get("reason").asText("");
                        }
                        errorString.append("id:").append(id).append(" => ")
                                .append(errorMsg).append('\n');
                    }
                } else {
                    intResult[i] = 1;
                    ids[i] = id;
                    allFail = false;
                }
            }
            if (hasFail) {
                log.error(errorString.toString());
            }
            // allFail is also still true for an empty items array, so a response with zero items
            // throws as well.
            if (allFail) {

                log.error("Batch insert/update has error,"
                        + "the error detail message is :\n"
                        + result);

                throw LogORMExceptionFactory.createWithContext("Batch insert/update "
                        + "all fail.");
            }

        }

        return new BulkResponse(Collections.emptyList(), intResult, ids);
    }
}
