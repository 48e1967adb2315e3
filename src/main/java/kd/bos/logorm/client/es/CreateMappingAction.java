/*
 * Creates the index slice for an entity by sending a PUT with a field mapping derived from the
 * entity's metadata. build() pairs each property that has a column name with its SQL type, maps
 * the types to DataType values and hands names and types to MappingTypesObject. parse() ignores
 * the response body.
 */
package kd.bos.logorm.client.es;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.government.storage.impl.elasticsearch.client.ElasticsearchConfig;
import kd.bos.government.util.ElasticSearchUtil;
import kd.bos.logorm.client.CompletionResponse;
import kd.bos.logorm.codec.DataType;
import kd.bos.logorm.datasource.es.ESConfig;
import kd.bos.logorm.datasource.es.ESDataSource;
import kd.bos.logorm.impl.DataEntityMetaProvider;
import kd.bos.logorm.impl.EntityMetadataContext;
import kd.bos.logorm.impl.EntityProperty;
import kd.bos.logorm.request.RequestContext;
import kd.bos.logorm.utils.HttpRequest;

public class CreateMappingAction extends ESAction<CompletionResponse> {

    private final String entityName;

    /**
     * Selects which dated index slice is created.
     */
    private final Date date;

    public CreateMappingAction(RequestContext context, ESDataSource ds,String tenantId,String accountId, String entityName, Date date) {

        super(context, ds,tenantId,accountId);
        this.entityName = entityName;
        this.date = date;
    }

    @Override
    protected HttpRequest build() {

        DataEntityMetaProvider dataEntityMetaProvider = this.context.getDataEntityMetaProvider();
        EntityMetadataContext metadataContext = dataEntityMetaProvider.getEntityMetadata(this.entityName);
        int[] sqlTypes = metadataContext.getSqlTypes();
        EntityProperty[] entityProperties = metadataContext.getProperties();
        List<Integer> types = new ArrayList<>(sqlTypes.length);
        List<String> names = new ArrayList<>(sqlTypes.length);

        // sqlTypes is indexed by property position, so skipping by index keeps names and types in
        // step; properties without a column get no mapping.
        for (int i = 0; i < entityProperties.length; i++) {
            EntityProperty property = entityProperties[i];
            if(!property.hasColumnName()) continue;
            names.add(property.getColumnName());
            types.add(sqlTypes[i]);
        }

        DataType[] dataTypes = new DataType[types.size()];
        for (int i = 0; i < types.size(); i++) {
            dataTypes[i] = DataType.getByJdbcType(types.get(i));
        }

        String indexSliceName = getIndexSliceName(metadataContext.getTableName(), this.date);
        ESConfig.ESCluster esCluster = ds.getEsCluster();
        ESConfig.URL url = esCluster.getUrls().get(0);
        ElasticsearchConfig elasticsearchConfig = new ElasticsearchConfig(url.getHost(),url.getPort(),esCluster.getUsername(),esCluster.getPassword(),url.getSchema(),null,null);
        // On version 6 or lower the create call sends include_type_name=false, so the mapping body
        // is read without a type level.
        if(ElasticSearchUtil.getVersion(elasticsearchConfig) <= 6){
            indexSliceName += "?include_type_name=false";
        }
        HttpRequest request = createRequest(indexSliceName, HttpRequest.ContentType.JSON, HttpRequest.RequestType.PUT);
        
        MappingTypesObject data = new MappingTypesObject(names.toArray(new String[0]),dataTypes);
        request.setData(object2Json(data));
        return request;
    }

    @Override
    protected CompletionResponse parse(String result) throws JsonProcessingException {
        // Any response that reaches parsing counts as success; the body is not inspected.
        return new CompletionResponse() {};
    }

}
