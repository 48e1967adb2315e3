/* Stand-in for the platform's log factory. */
package kd.bos.logging;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(String name) {
        return new Log(name);
    }
}
