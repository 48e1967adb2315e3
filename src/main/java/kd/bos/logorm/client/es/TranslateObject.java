package kd.bos.logorm.client.es;

/** The body of an SQL translate request. */
class TranslateObject {
    private final String query;

    TranslateObject(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
