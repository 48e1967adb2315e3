/* Stand-in for the platform's large text property. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class LargeTextProp extends DynamicSimpleProperty {
    public LargeTextProp(String name, String alias) {
        super(name, alias, String.class, null);
    }
}
