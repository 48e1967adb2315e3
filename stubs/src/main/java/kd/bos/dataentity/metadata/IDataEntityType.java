/* Stand-in for the platform's entity type. */
package kd.bos.dataentity.metadata;

import java.util.List;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {
    String getName();

    String getAlias();

    ISimpleProperty getPrimaryKey();

    DataEntityPropertyCollection getProperties();

    List<IDataEntityProperty> getDirtyProperties(Object dataEntity);
}
