/*
 * Builds single-condition Elasticsearch query bodies from QFilter comparisons, which Jackson then
 * writes directly. create maps the operator to a term, range, terms, wildcard or exists query and
 * wraps negated forms in bool.must_not. It returns a lambda whose serialize writes the finished
 * map.
 */
package kd.bos.logorm.client.es;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializable;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;

import java.io.IOException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.function.BiFunction;

import kd.bos.logorm.codec.CodecFactory;
import kd.bos.logorm.exception.LogORMExceptionFactory;
import kd.bos.orm.query.QFilter;

/** A part of an Elasticsearch request body that writes itself as JSON. */
public interface ElasticSearchObjectSerializable extends JsonSerializable {

    /**
     * Type information is ignored; the object writes the same JSON either way.
     */
    @Override
    default void serializeWithType(JsonGenerator jgen, SerializerProvider provider, TypeSerializer typeSer) throws IOException {
        serialize(jgen, provider);
    }

    /** The filter's own condition, without its nests, as a leaf query. */
    static ElasticSearchObjectSerializable create(QFilter filter, Calendar calendar) {
        BiFunction<String, Object, Object> node = Collections::singletonMap;
        String column = filter.getProperty();
        String cp = filter.getCP().trim().toLowerCase();
        // Dates become ISO-8601 text in the calendar's zone; other values pass through unchanged.
        Object value = CodecFactory.getBySQLType(Types.TIMESTAMP).encode(filter.getValue(), calendar);
        // A leading not or ! is stripped for matching, and whether cp changed decides negation
        // below; for example, != yields a term query wrapped in must_not.
        String operator = cp.replaceFirst("^not |^!", "");
        Object query;
        if ("=".equals(operator)) {
            query = node.apply("term", node.apply(column, value));
        } else if (operator.matches("[<>]=?")) {
            // For example, >= gives gte and < gives lt.
            String range = (cp.startsWith(">") ? "gt" : "lt") + (cp.endsWith("=") ? "e" : "");
            query = node.apply("range", node.apply(column, node.apply(range, value)));
        } else if ("in".equals(operator)) {
            query = node.apply("terms", node.apply(column, value instanceof Object[] ? Arrays.asList((Object[]) value) : value));
        } else if ("like".equals(operator)) {
            // SQL wildcards map to Elasticsearch ones: ab%_ becomes ab*?.
            query = node.apply("wildcard", node.apply(column, String.valueOf(value).replace('%', '*').replace('_', '?')));
        } else if (operator.matches("is (not )?null")) {
            // Both null tests use exists; is null is the negated form.
            query = node.apply("exists", node.apply("field", column));
        } else {
            throw LogORMExceptionFactory.create("Not supported compare operator: %s", filter.getCP());
        }
        Object result = !operator.equals(cp) || "is null".equals(cp)
                ? node.apply("bool", node.apply("must_not", query)) : query;
        return (jgen, provider) -> jgen.writeObject(result);
    }
}
