/*
 * Pairs a cluster description with its RestClient: actions send requests through the client and
 * read the cluster for version checks.
 */
package kd.bos.logorm.datasource.es;

import org.elasticsearch.client.RestClient;

public class ESDataSource {
    private final ESConfig.ESCluster esCluster;
    private final RestClient restClient;

    public ESDataSource(ESConfig.ESCluster esCluster, RestClient restClient) {
        this.esCluster = esCluster;
        this.restClient = restClient;
    }

    public ESConfig.ESCluster getEsCluster() {
        return esCluster;
    }

    public RestClient getRestClient() {
        return restClient;
    }
}
