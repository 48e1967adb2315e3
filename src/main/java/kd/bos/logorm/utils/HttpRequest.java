package kd.bos.logorm.utils;

public class HttpRequest {
    public enum ContentType {
        JSON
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
