/*
 * Sends one REST call to Elasticsearch and turns the answer into a typed result. execute asks the
 * subclass's build for the method, endpoint and JSON body, sends them through the data source's
 * RestClient and reads the body as UTF-8 text. Error statuses become exceptions, and only a
 * successful body reaches parse. Helpers give subclasses index names per table and account, the
 * mapping-type switch for older servers, and JSON writing.
 */
package kd.bos.logorm.client.es;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.ResponseException;

import kd.bos.government.storage.impl.elasticsearch.client.ElasticsearchConfig;
import kd.bos.government.util.ElasticSearchUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.logorm.config.LogORMConfig;
import kd.bos.logorm.datasource.es.ESConfig;
import kd.bos.logorm.datasource.es.ESDataSource;
import kd.bos.logorm.exception.LogORMExceptionFactory;
import kd.bos.logorm.exception.es.IndexNotFoundException;
import kd.bos.logorm.exception.es.TypeMissingException;
import kd.bos.logorm.request.RequestContext;
import kd.bos.logorm.utils.HttpRequest;
import kd.bos.logorm.utils.ObjectMapperUtils;

/** One request to Elasticsearch: build() makes it, execute() sends it and parse() reads the answer. */
public abstract class ESAction<T> {
    protected static final Log log = LogFactory.getLog("LogORM");

    /**
     * Shared non-pretty mapper: used here to read error bodies, and by subclasses to parse
     * results.
     */
    protected static final ObjectMapper OBJECT_MAPPER = ObjectMapperUtils.getMapper(false);
    protected final RequestContext context;
    protected final ESDataSource ds;
    protected final String tenantId;
    protected final String accountId;

    protected ESAction(RequestContext context, ESDataSource ds, String tenantId, String accountId) {
        this.context = context;
        this.ds = ds;
        this.tenantId = tenantId;
        this.accountId = accountId;
    }

    protected abstract HttpRequest build();

    protected abstract T parse(String result) throws IOException;

    public T execute() {
        HttpRequest httpRequest = build();
        // The low-level client expects an absolute path, so a leading slash is added when build
        // left it off; for example, idx/_flush becomes /idx/_flush.
        String endpoint = httpRequest.getEndpoint().startsWith("/") ? httpRequest.getEndpoint() : "/" + httpRequest.getEndpoint();
        Request request = new Request(httpRequest.getRequestType().name(), endpoint);
        // Requests without data, such as GET and flush, are sent with no entity.
        if (httpRequest.getData() != null) {
            request.setJsonEntity(httpRequest.getData());
        }
        try {
            Response response;
            try {
                // performRequest throws ResponseException for error statuses. Its response is used
                // instead, so the error body is still read and classified below rather than lost.
                response = ds.getRestClient().performRequest(request);
            } catch (ResponseException e) {
                response = e.getResponse();
            }
            int status = response.getStatusLine().getStatusCode();
            String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            // Logging stays off unless the LogORMConfig switch is on; host, request body and
            // response body each have their own switch.
            if (LogORMConfig.isLogElasticRequest()) {
                log.info(request.getMethod() + ' ' + endpoint + " status: " + status
                        + (LogORMConfig.isLogElasticRequestHost() ? ", host: " + response.getHost() : "")
                        + (LogORMConfig.isLogElasticRequestRequestBody() ? ", request body: " + httpRequest.getData() : "")
                        + (LogORMConfig.isLogElasticRequestResponseBody() ? ", response body: " + body : ""));
            }
            // For any status of 300 or more, the body is read as JSON and error.type is picked
            // out. When that path is missing, Jackson yields an empty string, which is not null
            // and so still falls to the generic failure.
            String error = status < 300 ? null : OBJECT_MAPPER.readTree(body).path("error").path("type").asText();
            // A missing index and a missing type get their own exception types so callers can
            // catch them apart from other failures. Being unchecked, they pass the IOException
            // handler untouched.
            if ("index_not_found_exception".equals(error)) {
                throw new IndexNotFoundException(body);
            } else if ("type_missing_exception".equals(error)) {
                throw new TypeMissingException(body);
            } else if (error != null) {
                throw LogORMExceptionFactory.create("Request %s %s fail, status: %d, response: %s", request.getMethod(), endpoint, status, body);
            }
            // parse only ever sees bodies whose status is below 300.
            return parse(body);
        } catch (IOException e) {
            // Transport and body-reading failures are wrapped with the method and endpoint.
            throw LogORMExceptionFactory.create(e, "Request %s %s fail: %s", request.getMethod(), endpoint, e.getMessage());
        }
    }

    protected HttpRequest createRequest(String endpoint, HttpRequest.ContentType contentType, HttpRequest.RequestType requestType) {
        return new HttpRequest(endpoint, contentType, requestType);
    }

    /** table_account_yyyyMM in lower case, the month taken in the context's time zone. */
    protected String getIndexSliceName(String table, Date date) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. The zone
        // decides which month a date near a month boundary falls in.
        SimpleDateFormat month = new SimpleDateFormat("yyyyMM");
        month.setTimeZone(context.getTimeZone());
        // For example, table T_LOG and account 100 give t_log_100_ followed by six digits of year
        // and month; Elasticsearch index names must be lower case.
        return (table + '_' + accountId + '_' + month.format(date)).toLowerCase();
    }

    protected String getIndexAllName(String table, Date date) {
        return (table + '_' + accountId + "_*").toLowerCase();
    }

    /** Elasticsearch 6 and below name a mapping type unless told not to. */
    protected String withoutTypeName(String endpoint) {
        ESConfig.ESCluster esCluster = ds.getEsCluster();
        // The version is asked of the first configured URL only, using the cluster's credentials.
        ESConfig.URL url = esCluster.getUrls().get(0);
        ElasticsearchConfig elasticsearchConfig = new ElasticsearchConfig(url.getHost(), url.getPort(), esCluster.getUsername(), esCluster.getPassword(), url.getSchema(), null, null);
        // Servers at version 6 or below get ?include_type_name=false appended, so the endpoint
        // passed in must not already carry a query string.
        return ElasticSearchUtil.getVersion(elasticsearchConfig) <= 6 ? endpoint + "?include_type_name=false" : endpoint;
    }

    protected String object2Json(Object object) {
        return object2Json(object, false);
    }

    protected String object2Json(Object object, boolean pretty) {
        try {
            return ObjectMapperUtils.getMapper(pretty).writeValueAsString(object);
        } catch (JsonProcessingException e) {
            // Serialization failures surface as an unchecked LogORMException naming the object's
            // class.
            throw LogORMExceptionFactory.create(e, "Write %s as json fail: %s", object.getClass().getName(), e.getMessage());
        }
    }
}
