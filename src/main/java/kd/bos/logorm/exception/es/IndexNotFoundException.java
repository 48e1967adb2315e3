/*
 * Raised by ESAction.execute for index_not_found_exception; the message is the response body.
 */
package kd.bos.logorm.exception.es;

import kd.bos.logorm.exception.LogORMException;

public class IndexNotFoundException extends LogORMException {
    public IndexNotFoundException(String message) {
        super(message, null);
    }
}
