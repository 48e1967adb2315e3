/*
 * Renders a QFilter tree as SQL condition text once, in the constructor. build recurses through
 * the nests, condition renders one comparison, and literal renders each value either inline or as
 * a ? whose encoded value is appended to params, so params always follows placeholder order.
 */
package kd.bos.logorm.client;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.logorm.codec.CodecFactory;
import kd.bos.orm.query.QFilter;

/** A filter and its nests as an SQL condition; with placeholders, values go to getParams. */
public class ConditionSqlBuilder {
    private final boolean usePlaceholder;
    private final Calendar calendar;
    private final List<Object> params = new ArrayList<>();
    private final String sql;

    /**
     * usePlaceholder and calendar are set before build runs because literal reads both.
     */
    public ConditionSqlBuilder(QFilter filter, boolean usePlaceholder, Calendar calendar) {
        this.usePlaceholder = usePlaceholder;
        this.calendar = calendar;
        this.sql = build(filter);
    }

    public String getSql() {
        return sql;
    }

    public List<Object> getParams() {
        return params;
    }

    private String build(QFilter filter) {
        // The filter's own condition is rendered before its nests, which keeps params in
        // placeholder order: a = 1 with an AND nest b = 2 gives (a = ? AND (b = ?)) and params [1,
        // 2].
        StringBuilder condition = new StringBuilder(condition(filter));
        List<QFilter.QFilterNest> nests = filter.getNests(false);
        for (QFilter.QFilterNest nest : nests) {
            condition.append(nest.isAnd() ? " AND (" : " OR (").append(build(nest.getFilter())).append(')');
        }
        return nests.isEmpty() ? condition.toString() : "(" + condition + ")";
    }

    private String condition(QFilter filter) {
        String cp = filter.getCP().trim().toUpperCase();
        String head = filter.getProperty() + ' ' + cp;
        Object value = filter.getValue();
        if (cp.endsWith("NULL")) {
            return head;
        } else if (cp.endsWith("IN")) {
            // IN and NOT IN take a Collection, an array or a single value, and each item becomes
            // its own literal; the NULL tests take no value at all.
            Collection<?> values = value instanceof Collection ? (Collection<?>) value
                    : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
            List<String> literals = new ArrayList<>(values.size());
            for (Object item : values) {
                literals.add(literal(item));
            }
            return head + " (" + String.join(", ", literals) + ")";
        }
        return head + ' ' + literal(value);
    }

    private String literal(Object value) {
        Object encoded = CodecFactory.getBySQLType(Types.TIMESTAMP).encode(value, calendar);
        if (usePlaceholder) {
            params.add(encoded);
            return "?";
        }
        // Inline strings are quoted with inner quotes doubled, so O'Neil becomes 'O''Neil'; dates
        // arrive here already as ISO text, and other values use String.valueOf.
        return encoded instanceof String ? "'" + ((String) encoded).replace("'", "''") + "'" : String.valueOf(encoded);
    }
}
