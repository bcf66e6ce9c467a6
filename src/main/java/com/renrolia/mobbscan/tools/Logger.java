package com.renrolia.mobbscan.tools;

import java.util.logging.Level;

/**
 * Logger of the SDK and the engine, over java.util.logging so that it writes the same on a device
 * and on a plain JVM. Debug messages go to the FINE level, verbose
 * ones to FINER, trace messages to FINEST.
 */
public class Logger {

    private final java.util.logging.Logger logger;

    Logger(String name) {
        this.logger = java.util.logging.Logger.getLogger(name);
    }

    public void trace(String message) {
        logger.log(Level.FINEST, message);
    }

    public void verbose(String message) {
        logger.log(Level.FINER, message);
    }

    public void debug(String message) {
        logger.log(Level.FINE, message);
    }

    public void info(String message) {
        logger.log(Level.INFO, message);
    }

    public void warn(String message) {
        logger.log(Level.WARNING, message);
    }

    public void warn(String message, Throwable error) {
        logger.log(Level.WARNING, message, error);
    }

    public void error(String message) {
        logger.log(Level.SEVERE, message);
    }

    public void error(String message, Throwable error) {
        logger.log(Level.SEVERE, message, error);
    }
}
