/*
 * Makes a LogORMContext visible through get() on the creating thread between create() and close(),
 * as in BatchSaveActionTest's try-with-resources block.
 */
package kd.bos.logorm.impl;

/** Binds a LogORMContext to the current thread until it is closed. */
public final class LogORMContextAutoCloseable implements AutoCloseable {
    private static final ThreadLocal<LogORMContextAutoCloseable> CURRENT = new ThreadLocal<>();

    private final LogORMContext context;

    private LogORMContextAutoCloseable(LogORMContext context) {
        this.context = context;
    }

    public static LogORMContextAutoCloseable create(LogORMContext context) {
        LogORMContextAutoCloseable closeable = new LogORMContextAutoCloseable(context);
        // A second create on the same thread replaces the first binding, and close removes
        // whatever is bound. Nested use therefore leaves no context, not the outer one.
        CURRENT.set(closeable);
        return closeable;
    }

    public static LogORMContextAutoCloseable get() {
        return CURRENT.get();
    }

    public LogORMContext getContext() {
        return context;
    }

    @Override
    public void close() {
        CURRENT.remove();
    }
}
