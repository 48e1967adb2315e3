/* Stand-in for the platform's query filter: a condition "property cp value" with AND/OR nests, read as SQL reads them. */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest(true, filter));
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest(false, filter));
        return this;
    }

    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value);
        for (QFilterNest nest : nests) {
            copy.nests.add(new QFilterNest(nest.and, nest.filter.copy()));
        }
        return copy;
    }

    /** The nests in the order they were added; with copy, copies of them. */
    public List<QFilterNest> getNests(boolean copy) {
        return copy ? copy().nests : new ArrayList<>(nests);
    }

    /** With only AND nests: the filter without nests, then each nested filter; else the filter alone. */
    public QFilter[] recombine() {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter(property, cp, value));
        for (QFilterNest nest : nests) {
            if (!nest.and) {
                return new QFilter[]{this};
            }
            filters.add(nest.filter);
        }
        return filters.toArray(new QFilter[0]);
    }

    public static class QFilterNest {
        private final boolean and;
        private final QFilter filter;

        QFilterNest(boolean and, QFilter filter) {
            this.and = and;
            this.filter = filter;
        }

        public boolean isAnd() {
            return and;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
