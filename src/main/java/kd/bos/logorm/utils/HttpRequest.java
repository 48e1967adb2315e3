/*
 * Describes one HTTP call: an endpoint relative to the server, such as "_bulk?refresh=wait_for", a
 * method, and a body set after construction.
 */
package kd.bos.logorm.utils;

/** One request to Elasticsearch; its body, when it has one, is JSON. */
public class HttpRequest {
    public enum ContentType {
        JSON
    }

    public enum RequestType {
        GET, PUT, POST
    }

    private final String endpoint;
    private final RequestType requestType;
    /**
     * The only mutable field; null until setData is called.
     */
    private String data;

    public HttpRequest(String endpoint, ContentType contentType, RequestType requestType) {
        this.endpoint = endpoint;
        this.requestType = requestType;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
