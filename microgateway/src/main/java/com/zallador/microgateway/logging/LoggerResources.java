/*
 * Holds one MessageFile and one Logger shared by every instance. openMessageFile replaces both
 * with new ones at the given level. logger() returns null, and the localized message methods
 * cannot use mf, until openMessageFile has run.
 */
package com.zallador.microgateway.logging;

import com.zallador.pg.logging.provider.ILogger;
import com.zallador.pg.logging.provider.ILoggingResources;

import org.apache.logging.log4j.Level;

/**
 * This class represents a set of logger resources for MicroGateway.
 */
public class LoggerResources implements ILoggingResources {
    private static ILogger logger = null;
    private static MessageFile mf;

    public static void openMessageFile(Level level) {
        mf = new MessageFile();
        logger = new Logger(mf, level);
    }

    @Override
    public ILogger logger() {
        return logger;
    }

    public Exception getPGException(Class<?> source, Throwable cause, String msg, Object... args) {
        // The cause appears only as text in the message; it is not attached as the new exception's
        // cause.
        return new Exception("PGException: " + msg + ", cause: " + cause);
    }

    @Override
    public String getLocalizedMessage(String message, Object[] inParams) {
        // Passes an empty string as getMessage's second argument, where the loggers pass Trace: or
        // Debug:.
        return mf.getMessage(message, "", inParams);
    }

    public String getLocalizedMessage(String message) {
        return mf.getMessage(message);
    }

    @Override
    public String bundleName() {
        return null;
    }

    @Override
    public ClassLoader loader() {
        return null;
    }
}
