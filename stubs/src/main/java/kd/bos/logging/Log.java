/* Stand-in for the platform's log: hands on to java.util.logging. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    Log(String name) {
        logger = Logger.getLogger(name);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warn(String format, Object... args) {
        Throwable cause = args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
        String message = args.length > (cause == null ? 0 : 1) ? String.format(format, args) : format;
        logger.log(Level.WARNING, message, cause);
    }

    public void error(String message) {
        logger.severe(message);
    }
}
