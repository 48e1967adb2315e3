/*
 * Builds LogORMException from printf-style messages.
 */
package kd.bos.logorm.exception;

public final class LogORMExceptionFactory {
    private LogORMExceptionFactory() {
    }

    public static LogORMException create(String format, Object... args) {
        return create(null, format, args);
    }

    public static LogORMException create(Throwable cause, String format, Object... args) {
        // format goes through String.valueOf, so a null format becomes the text null;
        // String.format ignores extra arguments.
        return new LogORMException(String.format(String.valueOf(format), args), cause);
    }

    /** A trailing Throwable argument becomes the cause. */
    public static LogORMException createWithContext(String format, Object... args) {
        // For example, args (name, ex) keep name in the message and make ex the cause.
        Object last = args.length > 0 ? args[args.length - 1] : null;
        return create(last instanceof Throwable ? (Throwable) last : null, format, args);
    }
}
