package kd.bos.logorm.utils;

/**
 * One request to the storage server: method, endpoint, content type and body.
 */
public class HttpRequest {
    public enum ContentType {
        JSON("application/json");

        private final String value;

        ContentType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum RequestType {
        GET, PUT, POST
    }

    private final String endpoint;
    private final ContentType contentType;
    private final RequestType requestType;
    private String data;

    public HttpRequest(String endpoint, ContentType contentType, RequestType requestType) {
        this.endpoint = endpoint;
        this.contentType = contentType;
        this.requestType = requestType;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public ContentType getContentType() {
        return contentType;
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
