package com.zallador.microgateway.logging;

import com.fasterxml.jackson.databind.ext.Java7Support;

import java.util.logging.Level;
import java.util.logging.LogManager;

/**
 * These functions initialize the logging.
 */
public final class Log4jInit {
    private Log4jInit() {
    }

    /**
     * Initialize logging.
     */
    public static void init() {
        // The level is set after reset(), which clears logger levels; reset removes the root handlers,
        // and afterwards java.util.logging output has no destination unless handlers are added.
        LogManager.getLogManager().reset();
        java.util.logging.Logger javaLogger = java.util.logging.Logger.getLogger(Java7Support.class.getName());
        javaLogger.setLevel(Level.SEVERE);
    }
}
