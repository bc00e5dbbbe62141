// Replacement for the sileria toolkit: only the members this project calls.
package com.sileria.util;

/**
 * The toolkit's log; the platform installs its own logger with {@link #setLogger(Log)}.
 */
public class Log {

    private static Log logger = new Log();

    public static void setLogger(Log log) {
        logger = log;
    }

    /** Logs an error through the installed logger. */
    public static void e(String message, Throwable error) {
        logger.error(message, error);
    }

    protected void error(String message, Throwable error) {
        System.err.println(message);
        if (error != null)
            error.printStackTrace();
    }
}
