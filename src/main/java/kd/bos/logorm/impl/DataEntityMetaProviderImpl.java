/*
 * Resolves entity names to ORM type metadata and to EntityMetadataContext column descriptions.
 * Both are cached per entity name in HashMaps for the life of the instance. The type pair (a
 * DynamicObjectType plus its DataEntityTypeMap) comes from an ORMEntityInvoker. By default,
 * contexts are built by initEntityMetadata, which reads that pair, records the large-text tag
 * names, and creates one EntityProperty per property in collection order. The second constructor
 * lets a caller supply both the invoker and the function that builds contexts.
 */
package kd.bos.logorm.impl;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import kd.bos.dataentity.IFunction;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.database.DataEntityTypeMap;
import kd.bos.dataentity.metadata.database.DbMetadataColumn;
import kd.bos.dataentity.metadata.database.DbMetadataColumnCollection;
import kd.bos.dataentity.metadata.database.DbMetadataDatabase;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.logorm.exception.LogORMExceptionFactory;
import kd.bos.orm.dataentity.CRUDHelper;
import kd.bos.orm.impl.ORMEntityInvoker;
import kd.bos.xdb.util.Pair;

class DataEntityMetaProviderImpl implements DataEntityMetaProvider {
    private final ORMEntityInvoker ormEntityInvoker;
    private final Map<String, Pair<DynamicObjectType, DataEntityTypeMap>> typeCache = new HashMap<>();
    private final Map<String, EntityMetadataContext> entityMetadataMap = new HashMap<>();
    /**
     * Called on a cache miss in getEntityMetadata; the default constructor sets it to
     * initEntityMetadata.
     */
    private final Function<String, EntityMetadataContext> entityMetadataProvider;

    public DataEntityMetaProviderImpl() {
        entityMetadataProvider = this::initEntityMetadata;
        try {
            // The invoker class is loaded and instantiated by name through reflection. If it is
            // missing or cannot be instantiated, construction fails with a LogORM exception that
            // carries the cause.
            ormEntityInvoker = (ORMEntityInvoker) Class.forName("kd.bos.entity.query.ORMEntityInvokerImpl").newInstance();
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            throw LogORMExceptionFactory.create(e, "ORMEntityInvoker init fail,detail message: %s", e.getMessage());
        }
    }

    public DataEntityMetaProviderImpl(ORMEntityInvoker ormEntityInvoker,
                                      Function<String, EntityMetadataContext> entityMetadataProvider) {
        this.ormEntityInvoker = ormEntityInvoker;
        this.entityMetadataProvider = entityMetadataProvider;
    }

    @Override
    public DynamicObjectType getDynamicObjectType(String entityName) {
        Pair<DynamicObjectType, DataEntityTypeMap> metaPair = getDynamicObjectMetaPair(entityName);
        return metaPair.getKey();
    }

    private Pair<DynamicObjectType, DataEntityTypeMap> getDynamicObjectMetaPair(String entityName) {
        Pair<DynamicObjectType, DataEntityTypeMap> metaPair = typeCache.get(entityName);
        if (metaPair != null) {
            return metaPair;
        } else {
            DynamicObjectType dot = ormEntityInvoker.getDataEntityType(entityName);
            // An unknown entity fails here and nothing is cached, so a later call repeats the
            // lookup.
            if (dot == null) {
                throw LogORMExceptionFactory.createWithContext("Entity name: %s doesn't exist.", entityName);
            }
            RefObject<DbMetadataDatabase> tempRefDb = new RefObject<>(null);
            // Build receives an empty reference for the database metadata. Only the returned type
            // map is kept; the reference is discarded.
            DataEntityTypeMap detm = DataEntityTypeMap.Build(dot, tempRefDb);
            metaPair = new Pair<>(dot, detm);
            typeCache.put(entityName, metaPair);
            return metaPair;
        }
    }


    @Override
    public EntityMetadataContext getEntityMetadata(String entityName) {
        EntityMetadataContext metadata = entityMetadataMap.get(entityName);
        if (metadata == null) {
            // Whatever the function returns is stored, including null. A null entry reads back as
            // null, so the next call runs the function again.
            metadata = entityMetadataProvider.apply(entityName);
            entityMetadataMap.put(entityName, metadata);
        }
        return metadata;
    }

    private EntityMetadataContext initEntityMetadata(final String entityName) {
        Pair<DynamicObjectType, DataEntityTypeMap> metaPair = getDynamicObjectMetaPair(entityName);

        DataEntityPropertyCollection ormDataEntityPropertyCollection = metaPair.getKey().getProperties();
        DbMetadataColumnCollection dbColumns = metaPair.getValue().getDbTable().getColumns();

        Set<String> largeTextPropertyContain = new HashSet<>(8);
        for (IDataEntityProperty property : ormDataEntityPropertyCollection) {
            try {
                // The LargeTextProp class is resolved by name on every pass of the loop. If
                // loading it fails, the whole lookup fails with that error's message.
                Class<?> largeTextPropertyClazz = Class.forName("kd.bos.entity.property.LargeTextProp");
                if (largeTextPropertyClazz.isInstance(property)) {
                    // For a large-text property named Remark, the name remark_tag is recorded so
                    // that its tag property can be recognized in the next loop.
                    largeTextPropertyContain.add(property.getName().toLowerCase() + "_tag");
                }
            } catch (Exception e) {
                throw LogORMExceptionFactory.createWithContext(e.getMessage(), e);
            }
        }

        List<EntityProperty> props = new ArrayList<>(ormDataEntityPropertyCollection.size());

        int i = 0;
        while (i < ormDataEntityPropertyCollection.size()) {
            IDataEntityProperty property = ormDataEntityPropertyCollection.get(i);
            String alias = property.getAlias();
            String propertyName = property.getName();
            // A non-blank alias is used to find the column. The converter, the default value and
            // the SQL type all come from that column.
            if (alias != null && !alias.trim().isEmpty()) {
                DbMetadataColumn column = dbColumns.getItem(alias);
                IFunction<Object, Object> convert = CRUDHelper.getConverterByColumn(column);
                Supplier<Object> defaultValueGetter = null;
                // A default getter exists only when the column has a default. It applies the
                // converter on every call, or returns the raw default when no converter exists.
                if (column.getDefaultValue() != null) {
                    if (convert == null) {
                        defaultValueGetter = column::getDefaultValue;
                    } else {
                        defaultValueGetter = () -> convert.apply(column.getDefaultValue());
                    }
                }
                int dbType = column.getDbType();
                //The virtual property (xxx_tag) of LargeText is treated as NCLOB
                if (propertyName.endsWith("_tag")
                        && largeTextPropertyContain.contains(propertyName.toLowerCase())) {
                    dbType = Types.NCLOB;
                }
                props.add(
                        new EntityProperty(
                                propertyName,
                                property.getAlias(),
                                dbType,
                                property.getOrdinal(),
                                convert,
                                defaultValueGetter,
                                column));
            } else {
                // A property with no alias still gets an entry, with no column, type 0 and no
                // converter. This keeps one entry per property in the collection.
                props.add(
                        new EntityProperty(
                                propertyName,
                                null,
                                0,
                                property.getOrdinal(),
                                null,
                                null,
                                null));
            }
            ++i;
        }
        String tableName = metaPair.getKey().getAlias();
        // A null or empty table alias fails the whole lookup, so no context is cached for that
        // entity.
        if (tableName == null || "".equals(tableName)) {
            throw LogORMExceptionFactory.createWithContext(
                    "Entity '%s' table name can not be null or empty.",
                    entityName);
        }
        tableName = tableName.toLowerCase();
        // The table name is stored in lowercase, and the properties are kept in the same order as
        // the property collection.
        return new EntityMetadataContext(entityName, tableName, props.toArray(new EntityProperty[0]));
    }

}
