/*
 * Unchecked failure of a storage request, with a message and an optional cause.
 */
package kd.bos.logorm.exception;

public class LogORMException extends RuntimeException {
    public LogORMException(String message, Throwable cause) {
        super(message, cause);
    }
}
