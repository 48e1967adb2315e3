/* Stand-in for the platform's Elasticsearch helper: asks the server its major version, remembered per host and port. */
package kd.bos.government.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.government.storage.impl.elasticsearch.client.ElasticsearchConfig;

public final class ElasticSearchUtil {
    private static final Map<String, Integer> VERSIONS = new ConcurrentHashMap<>();

    private ElasticSearchUtil() {
    }

    public static int getVersion(ElasticsearchConfig config) {
        return VERSIONS.computeIfAbsent(config.getHost() + ':' + config.getPort(), key -> {
            try (InputStream in = new URL(config.getSchema() + "://" + key + "/").openStream()) {
                String number = new ObjectMapper().readTree(in).path("version").path("number").asText();
                return Integer.valueOf(number.substring(0, number.indexOf('.')));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
