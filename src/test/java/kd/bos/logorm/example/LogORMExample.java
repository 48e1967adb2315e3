/*
 * Builds a sample log entity and runs the main calls in order. It ensures the index slice exists,
 * bulk-inserts two rows with null keys, updates one of them by the key the insert assigned, and
 * translates an OR filter into a delete-by-query body. The tests reuse registerEntity and newRow
 * to make their entities and rows.
 */
package kd.bos.logorm.example;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.query.ORMEntityInvokerImpl;
import kd.bos.logorm.client.BulkResponse;
import kd.bos.logorm.client.es.BatchSaveAction;
import kd.bos.logorm.client.es.IndexExistAction;
import kd.bos.logorm.client.es.IndexExistManager;
import kd.bos.logorm.client.es.TranslateAction;
import kd.bos.logorm.datasource.es.ESDataSource;
import kd.bos.logorm.datasource.es.RestClientFactory;
import kd.bos.logorm.impl.BatchSaveActionBuilder;
import kd.bos.logorm.impl.DataEntityMetaProvider;
import kd.bos.logorm.request.BatchSaveRequest;
import kd.bos.logorm.request.RequestContext;
import kd.bos.logorm.utils.ObjectMapperUtils;
import kd.bos.orm.query.QFilter;

/** Stores two log rows, updates one and translates a filter, on the Elasticsearch that logorm.es.urls names. */
public class LogORMExample {
    /** A log entity: key, opdate, a text, a number with a default, a large text and a property with no column. */
    public static DynamicObjectType registerEntity(String name, String table) {
        // Properties get ordinals in the order they are added: id 0, opdate 1, opname 2, level 3,
        // content 4, content_tag 5, memo 6. These are the indexes into BatchSaveRequest rows and
        // dirty BitSets.
        DynamicObjectType type = new DynamicObjectType(name);
        type.setAlias(table);
        DynamicSimpleProperty id = new DynamicSimpleProperty("id", "fid", Long.class, null);
        // The key; BatchSaveActionBuilder rejects non-Long values, such as an Integer 2.
        id.setPrimaryKey(true);
        type.addProperty(id);
        type.addProperty(new DynamicSimpleProperty("opdate", "opdate", Date.class, null));
        type.addProperty(new DynamicSimpleProperty("opname", "fopname", String.class, null));
        // The default is the text "3"; an insert with no level stores Integer 3.
        type.addProperty(new DynamicSimpleProperty("level", "flevel", Integer.class, "3"));
        // Gets SQL type VARCHAR and an Elasticsearch keyword field.
        type.addProperty(new LargeTextProp("content", "fcontent"));
        // Gets SQL type NCLOB and a text field, unlike the String fopname.
        type.addProperty(new DynamicSimpleProperty("content_tag", "fcontent_tag", String.class, null));
        // No column: SQL type 0, no mapping field, and a null slot in every row.
        type.addProperty(new DynamicSimpleProperty("memo", null, String.class, null));
        // Registration lets DataEntityMetaProvider.getEntityMetadata find the type by its name; an
        // unregistered name throws LogORMException.
        ORMEntityInvokerImpl.register(type);
        return type;
    }

    /**
     * A null id lets an insert assign one and write it back into the row. level, content,
     * content_tag and memo stay null.
     */
    public static DynamicObject newRow(DynamicObjectType type, Object id, String opname, Date opdate) {
        DynamicObject row = new DynamicObject(type);
        row.set("id", id);
        row.set("opdate", opdate);
        row.set("opname", opname);
        return row;
    }

    public static void main(String[] args) throws Exception {
        DynamicObjectType type = registerEntity("example_log", "t_example_log");
        DataEntityMetaProvider provider = DataEntityMetaProvider.getInstance();
        RequestContext context = new RequestContext(provider);
        ESDataSource ds = RestClientFactory.getClient("tenant", "account");
        Date now = new Date();

        // Ensures the current slice and its mapping exist before any row is written.
        IndexExistManager.createMappingIfNotExist(context, ds, "tenant", "account", "t_example_log", "example_log", now);
        System.out.println("index slice: " + new IndexExistAction(context, ds, "tenant", "account", "t_example_log", now).getSliceTableName());

        // Null key, so the insert assigns one, which is read back below through first.get("id").
        DynamicObject first = newRow(type, null, "login", now);
        first.set("content", "signed in");
        BatchSaveRequest insert = new BatchSaveActionBuilder(Arrays.asList(first, newRow(type, null, "logout", now)),
                BatchSaveRequest.Operator.INSERT, provider).build();
        BulkResponse inserted = new BatchSaveAction(context, ds, insert, "tenant", "account").execute();
        System.out.println("insert ids: " + Arrays.toString(inserted.getIds()) + ", results: " + Arrays.toString(inserted.getResults()));

        BatchSaveRequest update = new BatchSaveActionBuilder(Collections.singletonList(newRow(type, first.get("id"), "login again", now)),
                BatchSaveRequest.Operator.UPDATE, provider).build();
        BulkResponse updated = new BatchSaveAction(context, ds, update, "tenant", "account").execute();
        System.out.println("update ids: " + Arrays.toString(updated.getIds()) + ", results: " + Arrays.toString(updated.getResults()));

        // Filters name columns (fopname, flevel), not properties.
        QFilter filter = new QFilter("fopname", "=", "login again").or(new QFilter("flevel", ">", 5));
        TranslateAction translate = new TranslateAction(context, ds, "tenant", "account", "t_example_log", new QFilter[]{filter});
        System.out.println("delete-by-query body: " + ObjectMapperUtils.getMapper(false).writeValueAsString(translate.execute().getQuery()));
        // Ends the JVM explicitly rather than waiting for other threads to finish.
        System.exit(0);
    }
}
