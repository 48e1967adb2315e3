/*
 * Stateless singleton: check throws a LogORMException naming the entity type when a rule fails,
 * and returns normally otherwise.
 */
package kd.bos.logorm.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.logorm.exception.LogORMExceptionFactory;
import kd.bos.logorm.utils.PresetPropertyUtils;

/**
 * Checks that an object's type can be stored: it needs a primary key and the preset opdate property.
 */
public class DynamicPropertyValid {
    private static final DynamicPropertyValid INSTANCE = new DynamicPropertyValid();

    private DynamicPropertyValid() {
    }

    public static DynamicPropertyValid getInstance() {
        return INSTANCE;
    }

    public void check(DynamicObject object) {
        DynamicObjectType type = object.getDataEntityType();
        // The primary key is tested first, so a type that lacks both reports only the key.
        if (type.getPrimaryKey() == null) {
            throw LogORMExceptionFactory.createWithContext("Entity '%s' has no primary key.", type.getName());
        }
        if (PresetPropertyUtils.getOpDateProperty(type) == null) {
            // The message names the sort column as the missing preset. No argument is a Throwable,
            // so createWithContext attaches no cause.
            throw LogORMExceptionFactory.createWithContext("Entity '%s' has no preset property '%s'.",
                    type.getName(), PresetPropertyUtils.getSortColumnName());
        }
    }
}
