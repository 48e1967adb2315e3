package kd.bos.logorm.impl;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface DataEntityMetaProvider {
    DynamicObjectType getDynamicObjectType(String entityName);

    EntityMetadataContext getEntityMetadata(String entityName);

    /** The shared provider over the platform's entity metadata, made on first use. */
    static DataEntityMetaProvider getInstance() {
        return Shared.INSTANCE;
    }

    final class Shared {
        private static final DataEntityMetaProvider INSTANCE = new DataEntityMetaProviderImpl();

        private Shared() {
        }
    }
}
