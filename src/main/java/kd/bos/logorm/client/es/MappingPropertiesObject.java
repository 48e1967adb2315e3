/*
 * Collects pairs of field name and Elasticsearch type for mapping bodies, serialized through
 * getProperties.
 */
package kd.bos.logorm.client.es;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.logorm.codec.DataType;

/** The fields of a mapping: {"properties":{name:{"type":esType}}}. */
class MappingPropertiesObject {
    /**
     * Insertion-ordered; adding a name twice keeps its first position but takes the later type.
     */
    private final Map<String, Map<String, String>> properties = new LinkedHashMap<>();

    void addProperty(String name, DataType type) {
        properties.put(name, Collections.singletonMap("type", type.getEsType()));
    }

    public Map<String, Map<String, String>> getProperties() {
        return properties;
    }
}
