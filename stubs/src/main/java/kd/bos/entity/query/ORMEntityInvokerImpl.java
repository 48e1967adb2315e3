/* Stand-in for the platform's entity metadata: the types registered here by name. */
package kd.bos.entity.query;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.impl.ORMEntityInvoker;

public class ORMEntityInvokerImpl implements ORMEntityInvoker {
    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();

    public static void register(DynamicObjectType type) {
        TYPES.put(type.getName(), type);
    }

    @Override
    public DynamicObjectType getDataEntityType(String entityName) {
        return TYPES.get(entityName);
    }
}
