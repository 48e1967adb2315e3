/*
 * Turns a list of DynamicObjects into a BatchSaveRequest of column-value rows for an insert or an
 * update. The entity type is taken from the first object. build validates that first object, loads
 * the entity's column metadata from the DataEntityMetaProvider, and then walks every object in
 * list order. For each object it produces a value array indexed by property ordinal, a BitSet of
 * the positions to write, and the object's opdate. An object with no primary key gets a generated
 * long id, which is written back into it.
 */
package kd.bos.logorm.impl;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.id.ID;
import kd.bos.logorm.exception.LogORMExceptionFactory;
import kd.bos.logorm.request.BatchSaveRequest;
import kd.bos.logorm.utils.ObjectTypeUtils;
import kd.bos.logorm.utils.PresetPropertyUtils;
import kd.bos.orm.datamanager.SimpleColumnValuePair;

public class BatchSaveActionBuilder {
    private final DynamicPropertyValid propertyValid;
    private final List<DynamicObject> objects;
    private final IDataEntityType dt;
    private final BatchSaveRequest.Operator operator;
    private final DataEntityMetaProvider dataEntityMetaProvider;

    public BatchSaveActionBuilder(List<DynamicObject> objects,
                                  BatchSaveRequest.Operator operator,
                                  DataEntityMetaProvider dataEntityMetaProvider) {
        propertyValid = DynamicPropertyValid.getInstance();
        this.objects = objects;
        // An empty list fails here with IndexOutOfBoundsException. Only the first object's type is
        // read, and every object is then handled as that type.
        dt = objects.get(0).getDataEntityType();
        this.operator = operator;
        this.dataEntityMetaProvider = dataEntityMetaProvider;
    }


    @SuppressWarnings("java:S3776")
    public BatchSaveRequest build() {
        // Only the first object is passed to the property validator; the others are not checked.
        propertyValid.check(objects.get(0));
        EntityMetadataContext entityMetadataContext = dataEntityMetaProvider.getEntityMetadata(dt.getName());
        String[] columnNames = entityMetadataContext.getColumnNames();
        List<Object[]> rows = new ArrayList<>(objects.size());
        List<BitSet> dirty = new ArrayList<>(objects.size());
        List<Date> opdates = new ArrayList<>(objects.size());
        ISimpleProperty primaryKeyProperty = dt.getPrimaryKey();
        DataEntityPropertyCollection properties = dt.getProperties();
        // 根据metadata的集合，逐个遍历找到对应的平配下标ordinal
        int propertySize = properties.size();
        int rowIdx = 0;
        for (DynamicObject object : objects) {
            Object[] arr = new Object[propertySize];
            BitSet bitSet = new BitSet(propertySize);
            Object primary = primaryKeyProperty.getValueFast(object);
            // A null or 0L key counts as unset. It is replaced by a generated id, which is stored
            // on the object so the caller can see the id that was saved.
            if (primary == null || Long.valueOf(0L).equals(primary)) {
                primary = ID.genLongId();
                primaryKeyProperty.setValueFast(object, primary);
            }

            // A non-Long key, such as a String, fails the whole batch. The message gives the row
            // as a 1-based index.
            if (!(primary instanceof Long)) {
                throw LogORMExceptionFactory.createWithContext(
                        "Batch %s fail, row: %d primary type is %s, the primary type must be long.",
                        operator.name(),
                        rowIdx + 1,
                        ObjectTypeUtils.getTypeName(primary));
            }

            Date opdate = PresetPropertyUtils.getOpDate(object);
            // A row without an opdate also fails the whole batch. Any keys already generated for
            // earlier rows stay set on those objects.
            if (opdate == null) {
                throw LogORMExceptionFactory.createWithContext(
                        "Batch %s fail, row: %d opdate is null.",
                        operator.name(),
                        rowIdx + 1
                );
            }

            // opdates, rows and dirty stay index-aligned, one entry per row in input order.
            opdates.add(opdate);

            if (operator == BatchSaveRequest.Operator.INSERT) {
                // Bits 0 through columnNames.length-1 are set first. Then each property without a
                // column clears its own ordinal bit. For example, with 5 columns and a column-less
                // property at ordinal 2, bits 0, 1, 3 and 4 remain set.
                bitSet.set(0, columnNames.length, true);
                for (int i = 0; i < propertySize; i++) {
                    Object value = properties.get(i).getValueFast(object);
                    EntityProperty property = entityMetadataContext.getEntityProperty(i);
                    if (property.hasColumnName()) {
                        arr[i] = property.convertAndGetDefaultValueIfNull(toSimpleColumnValue(value, property));
                    } else {
                        bitSet.set(property.getOrdinal(), false);
                    }
                }
            } else {
                // For an update, only dirty properties and the primary key are written. All other
                // array slots stay null and their bits stay clear.
                List<IDataEntityProperty> dirtyProperties = dt.getDirtyProperties(object);
                // the primary key is always written, even when it is not dirty
                dirtyProperties.add(dt.getPrimaryKey());
                for (IDataEntityProperty dirtyProperty : dirtyProperties) {
                    Object value = dirtyProperty.getValueFast(object);
                    int ordinal = dirtyProperty.getOrdinal();
                    EntityProperty property = entityMetadataContext.getEntityProperty(ordinal);
                    // only has db column
                    if (property.hasColumnName()) {
                        arr[ordinal] = property.convertAndGetValue(toSimpleColumnValue(value, property));
                        // The bit is set only when the property maps to a column, so a dirty
                        // property with no column is skipped.
                        bitSet.set(ordinal, true);
                    }
                }
            }
            rows.add(arr);
            dirty.add(bitSet);
            rowIdx = rowIdx + 1;
        }
        String tableName = dt.getAlias();
        // The primary key ordinal tells the request which array slot holds each row's id.
        return new BatchSaveRequest(dt.getName(), tableName, columnNames, entityMetadataContext.getSqlTypes(), primaryKeyProperty.getOrdinal(), operator, rows, dirty, opdates);
    }

    /**
     * Wraps the value in a SimpleColumnValuePair for the property's column and returns that pair's
     * getValue result.
     */
    private Object toSimpleColumnValue(Object value, EntityProperty property) {
        return new SimpleColumnValuePair(property.getDbMetadataColumn(), value).getValue();
    }
}
