/* Stand-in for the platform's entity type lookup. */
package kd.bos.orm.impl;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface ORMEntityInvoker {
    DynamicObjectType getDataEntityType(String entityName);
}
