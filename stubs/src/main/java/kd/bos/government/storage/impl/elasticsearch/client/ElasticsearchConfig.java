/* Stand-in for the platform's Elasticsearch connection settings. */
package kd.bos.government.storage.impl.elasticsearch.client;

public class ElasticsearchConfig {
    private final String host;
    private final int port;
    private final String schema;

    /**
     * Drops the credentials and store paths, which the platform's config keeps.
     */
    public ElasticsearchConfig(String host, int port, String username, String password, String schema,
                               String keystore, String truststore) {
        this.host = host;
        this.port = port;
        this.schema = schema;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getSchema() {
        return schema;
    }
}
