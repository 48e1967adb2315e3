/*
 * Checks how QFilter arrays become Elasticsearch query JSON, both through TranslateAction against
 * version 7 and version 6 servers and through BoolQuery.create locally with its sort.
 */
package kd.bos.logorm.client.es;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

import kd.bos.logorm.TestES;
import kd.bos.logorm.utils.ObjectMapperUtils;
import kd.bos.orm.query.QFilter;
import stubs.elasticsearch.ElasticsearchStandIn;

class TranslationTest {
    private static String deleteByQuery(ElasticsearchStandIn es, String account, QFilter... where) throws Exception {
        // Builds the action for table t_log and returns its query as compact JSON, so expectations
        // compare exact text.
        TranslateAction action = new TranslateAction(TestES.CONTEXT, TestES.client(es, account), "tenant", account, "t_log", where);
        return ObjectMapperUtils.getMapper(false).writeValueAsString(action.execute().getQuery());
    }

    @Test
    void serverTranslatesFilters() throws Exception {
        // Two top-level filters are ANDed into must; "=" gives term and ">=" gives range gte. The
        // apostrophe in "it's" passes through unchanged.
        assertEquals("{\"query\":{\"bool\":{\"must\":[{\"term\":{\"fopname\":\"it's\"}},{\"range\":{\"flevel\":{\"gte\":2}}}]}}}",
                deleteByQuery(TestES.ES, "translate", new QFilter("fopname", "=", "it's"), new QFilter("flevel", ">=", 2)));
        // or gives should; "is null" gives must_not exists, here with must_not as an array.
        assertEquals("{\"query\":{\"bool\":{\"should\":[{\"term\":{\"a\":1}},{\"bool\":{\"must_not\":[{\"exists\":{\"field\":\"b\"}}]}}]}}}",
                deleteByQuery(TestES.ES, "translate", new QFilter("a", "=", 1).or(new QFilter("b", "is null", null))));
        // No filters at all gives match_all.
        assertEquals("{\"query\":{\"match_all\":{}}}", deleteByQuery(TestES.ES, "translate"));
    }

    @Test
    void version6UsesXpackPath() throws Exception {
        ElasticsearchStandIn version6 = TestES.start("6.8.0");
        // like turns % into * and _ into ?, so "x%_" becomes wildcard "x*?".
        assertEquals("{\"query\":{\"wildcard\":{\"a\":\"x*?\"}}}", deleteByQuery(version6, "version6", new QFilter("a", "like", "x%_")));
        version6.stop();
    }

    @Test
    void boolQueryNestsMustAndShouldAndSorts() throws Exception {
        // a = 1 AND (b in [1, 2] OR c != "x").
        QFilter first = new QFilter("a", "=", 1).and(new QFilter("b", "in", new Object[]{1, 2}).or(new QFilter("c", "!=", "x")));
        // With true, the result carries the sort on opdate descending that the expected JSON ends
        // with.
        BoolQuery query = BoolQuery.create(new QFilter[]{first, new QFilter("d", "<", 5)}, Calendar.getInstance(), true);
        // "!=" gives a bool whose must_not is a single object, unlike the array form that the
        // server produced for "is null" above.
        assertEquals("{\"query\":{\"bool\":{\"must\":[{\"term\":{\"a\":1}},{\"bool\":{\"should\":[{\"terms\":{\"b\":[1,2]}},"
                + "{\"bool\":{\"must_not\":{\"term\":{\"c\":\"x\"}}}}]}},{\"range\":{\"d\":{\"lt\":5}}}]}},\"sort\":[{\"opdate\":{\"order\":\"desc\"}}]}",
                ObjectMapperUtils.getMapper(false).writeValueAsString(query));
    }
}
