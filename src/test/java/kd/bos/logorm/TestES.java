/*
 * Starts one shared ElasticsearchStandIn on a free port when the class loads. It points clients at
 * any started server by way of a system property, fetches raw JSON from the shared server, and
 * builds the monthly index name that a table and account map to.
 */
package kd.bos.logorm;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import kd.bos.logorm.datasource.es.ESDataSource;
import kd.bos.logorm.datasource.es.RestClientFactory;
import kd.bos.logorm.impl.DataEntityMetaProvider;
import kd.bos.logorm.request.RequestContext;
import kd.bos.logorm.utils.ObjectMapperUtils;
import stubs.elasticsearch.ElasticsearchStandIn;

/** The tests' Elasticsearch stand-ins, on free loopback ports. */
public final class TestES {
    /**
     * Lives for the whole test JVM and is shared by every test class; each class keeps apart from
     * the others by using its own account and table.
     */
    public static final ElasticsearchStandIn ES = start("7.10.2");
    public static final RequestContext CONTEXT = new RequestContext(DataEntityMetaProvider.getInstance());

    public static ElasticsearchStandIn start(String version) {
        try {
            // Port 0 lets the OS choose a free port. The IOException is rethrown unchecked so this
            // can initialise a static field.
            return ElasticsearchStandIn.start(0, version);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static ESDataSource client(ElasticsearchStandIn es, String account) {
        // The system property is global, so the latest call decides which server getClient
        // connects to.
        System.setProperty("logorm.es.urls", "http://127.0.0.1:" + es.getPort());
        return RestClientFactory.getClient("tenant", account);
    }

    public static JsonNode get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + ES.getPort() + path).openConnection();
        // For a status of 300 or more, getInputStream would throw, so the error body is parsed
        // instead and, for example, a 404 still yields its JSON.
        return ObjectMapperUtils.getMapper(false).readTree(connection.getResponseCode() < 300 ? connection.getInputStream() : connection.getErrorStream());
    }

    public static String mapping(String table, String account) throws IOException {
        String slice = slice(table, account);
        // path() never returns null, so a missing index gives a missing node instead of a
        // NullPointerException.
        return get("/" + slice + "/_mapping").path(slice).path("mappings").path("properties").toString();
    }

    public static String slice(String table, String account) {
        SimpleDateFormat month = new SimpleDateFormat("yyyyMM");
        // Uses Asia/Shanghai, the zone LogORMConfigTest expects LogORMConfig to report; t_bulk_log
        // with account bulk gives t_bulk_log_bulk_ followed by the yyyyMM month.
        month.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return table + '_' + account + '_' + month.format(new Date());
    }
}
