/*
 * Body for index creation, read by Jackson through its getters as settings and mappings.
 */
package kd.bos.logorm.client.es;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.logorm.codec.DataType;
import kd.bos.logorm.config.LogORMConfig;

/** The body that creates an index: its shard settings and its mapping. */
class MappingTypesObject {
    private final Map<String, Object> settings = new LinkedHashMap<>();
    private final MappingPropertiesObject mappings;

    MappingTypesObject(String[] names, DataType[] types) {
        // Shard and replica counts are read from LogORMConfig when the object is built.
        settings.put("number_of_shards", LogORMConfig.getShardsNumber());
        settings.put("number_of_replicas", LogORMConfig.getReplicasNumber());
        // names and types are parallel arrays; the sort column is added as a date field unless
        // names already holds it.
        mappings = PresetFieldManager.genMappingPropertiesObject(names, types, false);
    }

    public Map<String, Object> getSettings() {
        return settings;
    }

    public MappingPropertiesObject getMappings() {
        return mappings;
    }
}
