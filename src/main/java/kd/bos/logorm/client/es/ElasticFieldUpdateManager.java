/*
 * Brings an existing Elasticsearch index in line with entity metadata by adding the columns its
 * mapping lacks. updateField() fetches the index's current fields and compares them, ignoring
 * case, with the entity's non-null column names. It sends the missing ones as a mapping update and
 * then runs a flush on the index. A missing index or type, an empty field list, or no missing
 * columns end the call with no further requests.
 */
package kd.bos.logorm.client.es;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.logorm.codec.DataType;
import kd.bos.logorm.datasource.es.ESDataSource;
import kd.bos.logorm.datasource.es.RestClientFactory;
import kd.bos.logorm.exception.es.IndexNotFoundException;
import kd.bos.logorm.exception.es.TypeMissingException;
import kd.bos.logorm.impl.EntityMetadataContext;
import kd.bos.logorm.impl.EntityProperty;
import kd.bos.logorm.request.RequestContext;

public class ElasticFieldUpdateManager {


    private static final Log log = LogFactory.getLog("LogORM");

    public static void updateField(String entityName, RequestContext context, String tenantId,
            String accountId,
            EntityMetadataContext entityMetadataContext) {
        // Tables named t_isv_1 are skipped with a warning, and no request is sent.
        if ("t_isv_1".equalsIgnoreCase(entityMetadataContext.getTableName())) {
            log.warn("Update elastic field fail,the table name is default value:t_isv_1 .");
            return;
        }

        ESDataSource dataSource = RestClientFactory.getClient(tenantId, accountId);
        GetIndexFieldAction getIndexFieldAction = new GetIndexFieldAction(entityMetadataContext.getTableName(), context, dataSource, tenantId, accountId);
        GetIndexFieldResponse response;
        try {

            response = getIndexFieldAction.execute();
        } catch (Exception ex) {
            // 索引不存在 或者 类型不存在
            if (ex instanceof IndexNotFoundException || ex instanceof TypeMissingException) {
                return;
            }

            throw ex;
        }
        if (response.getFields().isEmpty()) {
            // An empty field list is treated as nothing to compare, so no fields are added.
            log.warn("Index:%s has return empty field.", response.getIndex());
            return;
        }
        List<GetIndexFieldResponse.Field> fields = response.getFields();
        Set<String> elasticFieldNameSet = new HashSet<>(fields.size());
        List<EntityProperty> needAddField = new ArrayList<>(fields.size());
        for (GetIndexFieldResponse.Field field : fields) {
            // Names are lowercased on both sides, so a stored field "FName" matches the column
            // "fname".
            elasticFieldNameSet.add(field.getName().toLowerCase());
        }
        // 挨个比较下存储的字段中是不是都存在
        for (String columnName : entityMetadataContext.getNoneNullColumnNames()) {
            if (!elasticFieldNameSet.contains(columnName.toLowerCase())) {
                needAddField.add(entityMetadataContext.getColumnProperty(columnName));
            }
        }
        if (needAddField.isEmpty()) {
            return;
        }

        List<String> needAddColumnNames = new ArrayList<>(needAddField.size());
        List<DataType> needAddDataTypes = new ArrayList<>(needAddField.size());

        for (EntityProperty property : needAddField) {
            // A property without a column name is dropped here even though it was listed as
            // missing.
            if (!property.hasColumnName()) {
                continue;
            }
            needAddColumnNames.add(property.getColumnName());
            needAddDataTypes.add(DataType.getByJdbcType(property.getSqlType()));
        }
        // Names and types are passed as parallel arrays in the same order.
        MappingPropertiesObject mappingPropertiesObject = PresetFieldManager.genMappingPropertiesObject(needAddColumnNames.toArray(new String[0]),
                needAddDataTypes.toArray(new DataType[0]), true);

        AddNotExistFieldAction addNotExistFieldAction = new AddNotExistFieldAction(context, dataSource, tenantId, accountId, entityMetadataContext.getTableName(), mappingPropertiesObject);
        addNotExistFieldAction.execute();

        // The flush runs only after the new fields were added.
        FlushIndexAction flushIndexAction = new FlushIndexAction(context, dataSource, tenantId, accountId, entityName, new Date(), true);
        flushIndexAction.execute();
    }
}
