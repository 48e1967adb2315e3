/*
 * Raised by ESAction.execute for type_missing_exception; the message is the response body.
 */
package kd.bos.logorm.exception.es;

import kd.bos.logorm.exception.LogORMException;

public class TypeMissingException extends LogORMException {
    public TypeMissingException(String message) {
        super(message, null);
    }
}
