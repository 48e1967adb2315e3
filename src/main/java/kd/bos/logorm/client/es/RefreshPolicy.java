/*
 * Maps each policy to its refresh parameter value: false, true or wait_for.
 */
package kd.bos.logorm.client.es;

public enum RefreshPolicy {
    NONE("false"), IMMEDIATE("true"), WAIT_UNTIL("wait_for");

    private final String value;

    RefreshPolicy(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
