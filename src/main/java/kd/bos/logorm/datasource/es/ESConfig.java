/*
 * Connection description of one Elasticsearch cluster as RestClientFactory builds it; ESAction
 * also reads it to query the server version.
 */
package kd.bos.logorm.datasource.es;

import java.util.List;

public final class ESConfig {
    private ESConfig() {
    }

    /**
     * Node URLs plus an optional basic-auth user and password; ESAction uses only the first URL
     * for version checks.
     */
    public static class ESCluster {
        private final List<URL> urls;
        private final String username;
        private final String password;

        public ESCluster(List<URL> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public List<URL> getUrls() {
            return urls;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }
    }

    /**
     * Scheme, host and port as HttpHost parsed them; the port is -1 when the configured URL named
     * none.
     */
    public static class URL {
        private final String schema;
        private final String host;
        private final int port;

        public URL(String schema, String host, int port) {
            this.schema = schema;
            this.host = host;
            this.port = port;
        }

        public String getSchema() {
            return schema;
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }
    }
}
