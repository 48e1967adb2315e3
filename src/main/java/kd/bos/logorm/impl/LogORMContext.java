/*
 * Holds options for a log write, at present only a refresh policy that stays null until it is set,
 * for LogORMContextAutoCloseable to bind to a thread.
 */
package kd.bos.logorm.impl;

import kd.bos.logorm.client.es.RefreshPolicy;

public class LogORMContext {
    private RefreshPolicy refreshPolicy;

    public RefreshPolicy getRefreshPolicy() {
        return refreshPolicy;
    }

    public void setRefreshPolicy(RefreshPolicy refreshPolicy) {
        this.refreshPolicy = refreshPolicy;
    }
}
