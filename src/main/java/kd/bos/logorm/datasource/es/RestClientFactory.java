/*
 * Creates and caches one ESDataSource per tenant and account pair. Every pair is built from the
 * same system properties, so all pairs share one cluster. Each pair still gets its own RestClient
 * with its own connection pool.
 */
package kd.bos.logorm.datasource.es;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.elasticsearch.client.RestClient;

import kd.bos.logorm.config.LogORMConfig;
import kd.bos.logorm.exception.LogORMExceptionFactory;

/** One data source per tenant and account, on the cluster of the settings logorm.es.urls, .username and .np1 (the password). */
public final class RestClientFactory {
    /**
     * Keyed as tenantId#accountId, for example t1#100; entries are never removed.
     */
    private static final Map<String, ESDataSource> DATA_SOURCES = new ConcurrentHashMap<>();

    private RestClientFactory() {
    }

    public static ESDataSource getClient(String tenantId, String accountId) {
        // computeIfAbsent runs create at most once per key at a time. If create throws, nothing is
        // stored and the next call tries again.
        return DATA_SOURCES.computeIfAbsent(tenantId + '#' + accountId, key -> create());
    }

    private static ESDataSource create() {
        // Settings are read at creation, so changes made after a pair's first call do not reach
        // its cached client.
        String urls = System.getProperty("logorm.es.urls");
        if (urls == null || urls.trim().isEmpty()) {
            throw LogORMExceptionFactory.create("The setting logorm.es.urls is not set.");
        }
        List<ESConfig.URL> esUrls = new ArrayList<>();
        List<HttpHost> hosts = new ArrayList<>();
        for (String url : urls.split(",")) {
            HttpHost host = HttpHost.create(url.trim());
            esUrls.add(new ESConfig.URL(host.getSchemeName(), host.getHostName(), host.getPort()));
            hosts.add(host);
        }
        ESConfig.ESCluster cluster = new ESConfig.ESCluster(esUrls,
                System.getProperty("logorm.es.username"), System.getProperty("logorm.es.np1"));
        RestClient client = RestClient.builder(hosts.toArray(new HttpHost[0]))
                .setRequestConfigCallback(config -> config
                        .setConnectTimeout(LogORMConfig.getConnectionTimeout())
                        .setSocketTimeout(LogORMConfig.getSocketTimeout()))
                .setHttpClientConfigCallback(config -> {
                    config.setMaxConnTotal(LogORMConfig.getMaxTotalConn()).setMaxConnPerRoute(LogORMConfig.getMaxPerRouteConn());
                    // Basic credentials are set for any host only when a username is given; the
                    // password may still be null.
                    if (cluster.getUsername() != null) {
                        BasicCredentialsProvider credentials = new BasicCredentialsProvider();
                        credentials.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(cluster.getUsername(), cluster.getPassword()));
                        config.setDefaultCredentialsProvider(credentials);
                    }
                    return config;
                })
                .build();
        return new ESDataSource(cluster, client);
    }
}
