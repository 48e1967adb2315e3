/*
 * Translates an array of QFilter conditions into an Elasticsearch bool query tree and writes it as
 * JSON. create() ANDs copies of the filters, recombines them, and wraps each recombined filter as
 * a must clause of a root node. doTrans() turns nested filters into child bool nodes with must and
 * should lists. serialize() emits the tree, and the root adds the "query" wrapper and an optional
 * descending sort.
 */
package kd.bos.logorm.client.es;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kd.bos.logorm.utils.PresetPropertyUtils;
import kd.bos.orm.query.QFilter;

class BoolQuery implements ElasticSearchObjectSerializable {

    /**
     * must collects AND-ed clauses and should collects OR-ed ones; both lists are filled while
     * translating and only read during serialization.
     */
    private final List<ElasticSearchObjectSerializable> must = new ArrayList<>();

    private final List<ElasticSearchObjectSerializable> should = new ArrayList<>();

    /**
     * Only the root node writes the outer "query" object and the sort section.
     */
    private final boolean rootNode;

    private final boolean sortByTimestamp;

    private BoolQuery(boolean rootNode, boolean sortByTimestamp) {
        this.rootNode = rootNode;
        this.sortByTimestamp = sortByTimestamp;
    }

    public static BoolQuery create(QFilter[] qFilters, Calendar calendar, boolean sortByTimestamp) {
        // and() is chained on copies, not on the caller's array elements; an empty array fails at
        // copies[0].
        QFilter[] copies = new QFilter[qFilters.length];
        for (int i = 0; i < qFilters.length; i++) {
            copies[i] = qFilters[i].copy();
        }
        QFilter qFilter = copies[0];

        for (int i = 1; i < copies.length; i++) {
            qFilter = qFilter.and(copies[i]);
        }

        qFilters = qFilter.recombine();

        return trans0(qFilters,calendar,sortByTimestamp);

    }

    private static BoolQuery trans0(QFilter[] qFilters, Calendar calendar, boolean sortByTimestamp) {
        BoolQuery boolQueryBuilder = new BoolQuery(true, sortByTimestamp);
        for (QFilter qFilter : qFilters) {
            boolQueryBuilder.addMust(doTrans(qFilter,calendar));
        }

        return boolQueryBuilder;
    }

    /**
     * A filter without nests maps directly to a leaf clause.
     */
    private static ElasticSearchObjectSerializable doTrans(QFilter qFilter, Calendar calendar) {
        List<QFilter.QFilterNest> nests = qFilter.getNests(false);
        if (nests.isEmpty()) {
            return ElasticSearchObjectSerializable.create(qFilter,calendar);
        }
        BoolQuery boolQueryBuilder = new BoolQuery(false, false);
        // The filter's own condition joins the list chosen by its first nest's connector; e.g. a
        // filter with nests (and B, or C) puts its own condition and B under must and C under
        // should.
        if (nests.get(0).isAnd()) {
            boolQueryBuilder.addMust(ElasticSearchObjectSerializable.create(qFilter,calendar));
        } else {
            boolQueryBuilder.addOr(ElasticSearchObjectSerializable.create(qFilter,calendar));
        }

        // Each nest is translated recursively, so deeper nesting gives nested bool nodes.
        for (QFilter.QFilterNest nest : nests) {
            if (nest.isAnd()) {
                boolQueryBuilder.addMust(doTrans(nest.getFilter(),calendar));
            } else {
                boolQueryBuilder.addOr(doTrans(nest.getFilter(),calendar));
            }
        }


        return boolQueryBuilder;
    }

    public void addMust(ElasticSearchObjectSerializable object) {
        must.add(object);
    }

    public void addOr(ElasticSearchObjectSerializable object) {
        should.add(object);
    }


    @Override
    public void serialize(JsonGenerator jgen, SerializerProvider provider) throws IOException {
        jgen.writeStartObject();
        if (rootNode) {
            jgen.writeObjectFieldStart("query");
        }

        jgen.writeObjectFieldStart("bool");
        if (!this.must.isEmpty()) {
            // A list with one clause is written as a single object, and a list with more than one
            // as an array.
            if (this.must.size() == 1) {
                jgen.writeObjectField("must", this.must.get(0));
            } else {
                jgen.writeArrayFieldStart("must");

                for (ElasticSearchObjectSerializable object : must) {
                    jgen.writeObject(object);
                }

                jgen.writeEndArray();
            }
        }

        if (!this.should.isEmpty()) {
            if (this.should.size() == 1) {
                jgen.writeObjectField("should", this.should.get(0));
            } else {
                jgen.writeArrayFieldStart("should");

                for (ElasticSearchObjectSerializable object : should) {
                    jgen.writeObject(object);
                }

                jgen.writeEndArray();
            }
        }

        jgen.writeEndObject();

        if (rootNode) {
            jgen.writeEndObject();
        }

        // The sort is placed beside "query" inside the root object and orders by the preset sort
        // column, descending.
        if (rootNode && sortByTimestamp) {
            jgen.writeArrayFieldStart("sort");

            jgen.writeStartObject();
            jgen.writeObjectFieldStart(PresetPropertyUtils.getSortColumnName());
            jgen.writeObjectField("order", "desc");
            jgen.writeEndObject();

            jgen.writeEndObject();

            jgen.writeEndArray();
        }
        // Closes the object opened at the start, for root and child nodes alike.
        jgen.writeEndObject();
    }

}
