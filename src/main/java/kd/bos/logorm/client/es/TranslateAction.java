/*
 * Asks the Elasticsearch SQL translate endpoint to turn a generated SQL query into query DSL.
 * build() picks the endpoint by cluster version. It writes SQL that selects the preset sort column
 * from the table's index name, ANDs one condition per filter and limits the result to one row.
 * parse() returns the "query" node of the reply.
 */
package kd.bos.logorm.client.es;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.government.storage.impl.elasticsearch.client.ElasticsearchConfig;
import kd.bos.government.util.ElasticSearchUtil;
import kd.bos.logorm.client.ConditionSqlBuilder;
import kd.bos.logorm.datasource.es.ESConfig;
import kd.bos.logorm.datasource.es.ESDataSource;
import kd.bos.logorm.request.RequestContext;
import kd.bos.logorm.utils.HttpRequest;
import kd.bos.logorm.utils.ObjectMapperUtils;
import kd.bos.logorm.utils.PresetPropertyUtils;
import kd.bos.orm.query.QFilter;

public class TranslateAction extends ESAction<TranslateResponse> {

    private final String table;

    private final QFilter[] where;

    public TranslateAction(RequestContext context, ESDataSource ds, String tenantId,String accountId,String table,QFilter[] where) {
        super(context, ds,tenantId,accountId);
        this.table = table;
        this.where = where;
    }

    @Override
    protected HttpRequest build() {
        String uri;
        ESConfig.ESCluster esCluster = ds.getEsCluster();
        ESConfig.URL url = esCluster.getUrls().get(0);
        ElasticsearchConfig elasticsearchConfig = new ElasticsearchConfig(url.getHost(),url.getPort(),esCluster.getUsername(),esCluster.getPassword(),url.getSchema(),null,null);
        // Version 6 or lower serves SQL translation under the _xpack prefix; later versions use
        // /_sql/translate.
        if(ElasticSearchUtil.getVersion(elasticsearchConfig) <= 6){
            uri = "/_xpack/sql/translate";
        } else {
            uri = "/_sql/translate";
        }

        HttpRequest httpRequest = createRequest(uri,HttpRequest.ContentType.JSON,HttpRequest.RequestType.POST);
        StringBuilder sqlBuilder = new StringBuilder("SELECT ")
                .append(PresetPropertyUtils.getSortColumnName()).append(" FROM ")
                .append('\"').append(getIndexAllName(table,new Date())).append('\"');
        // Without filters, neither WHERE nor any condition is appended, giving for example SELECT
        // col FROM "idx" LIMIT 1.
        if(where.length > 0){
            sqlBuilder.append(" WHERE ");
        }
        List<String> conditions = new ArrayList<>(10);
        // Each filter gets its own builder with a fresh calendar in the context's time zone; the
        // resulting conditions are joined with AND, e.g. two filters give "c1 AND c2".
        for (QFilter qFilter : where) {
            ConditionSqlBuilder conditionSqlBuilder =
                    new ConditionSqlBuilder(qFilter, false,
                            Calendar.getInstance(this.context.getTimeZone()));
            conditions.add(conditionSqlBuilder.getSql());
        }
        sqlBuilder.append(String.join(" AND ",conditions));
        // Only the translated query is used, so one row is enough.
        sqlBuilder.append(" LIMIT 1");

        TranslateObject translateObject = new TranslateObject(sqlBuilder.toString());
        httpRequest.setData(object2Json(translateObject));
        return httpRequest;
    }

    @Override
    protected TranslateResponse parse(String result) throws JsonProcessingException {

        ObjectNode root = (ObjectNode) ObjectMapperUtils.getMapper(false).readTree(result);
        // Only the "query" part is kept, and the other parts of the translate reply are dropped.
        return new TranslateResponse(root.get("query"));
    }
}
