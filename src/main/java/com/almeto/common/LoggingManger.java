/*
 * Lazily creates the global java.util.logging logger at level ALL and hands that same cached
 * instance to later callers.
 */
package com.almeto.common;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggingManger {
    private static Logger logger;

    public static Logger getInstance() {
        if (logger == null) {
            logger = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
            logger.setLevel(Level.ALL);
        }
        return logger;
    }
}
