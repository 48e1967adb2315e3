/*
 * Shares two Jackson ObjectMappers, one compact and one indented, each built once. They are used
 * from every caller, so reconfiguring a returned instance would change output everywhere.
 */
package kd.bos.logorm.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public final class ObjectMapperUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final ObjectMapper PRETTY_MAPPER = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);

    private ObjectMapperUtils() {
    }

    public static ObjectMapper getMapper(boolean pretty) {
        return pretty ? PRETTY_MAPPER : MAPPER;
    }
}
