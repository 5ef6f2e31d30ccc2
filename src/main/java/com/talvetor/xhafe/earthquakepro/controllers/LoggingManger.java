package com.talvetor.xhafe.earthquakepro.controllers;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger class that is used to print debug info
 */
public class LoggingManger {
    private static Logger logger;

    // Return global logger
    public static Logger getInstance() {
        // Lazy setup without locking. Level.ALL is set on the shared global logger for every
        // caller.
        if (logger == null) {
            logger = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
            logger.setLevel(Level.ALL);
        }
        return logger;
    }
}
