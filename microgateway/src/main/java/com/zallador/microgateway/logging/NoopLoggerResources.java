package com.zallador.microgateway.logging;

import com.zallador.pg.logging.provider.ILogger;
import com.zallador.pg.logging.provider.ILoggingResources;

import org.apache.logging.log4j.Level;

/**
 * Logging resources that discard everything, with no bundle and no class loader; bundleName and
 * loader both return null.
 */
public class NoopLoggerResources implements ILoggingResources {

    public NoopLoggerResources() {
    }

    @Override
    public ILogger logger() {
        return new NoopLogger();
    }

    /**
     * Builds a plain Exception rather than a typed one. The args are ignored, and the cause
     * appears only as text in the message and is not chained.
     */
    public Exception getPGException(Class<?> source, Throwable cause, String msg, Object... args) {
        return new Exception("PGException: "+msg+", cause: "+cause);
    }

    /**
     * The parameters are ignored and the text comes back as given, with no lookup or substitution.
     */
    @Override
    public String getLocalizedMessage(String message, Object[] inParams) {
        return message;
    }

    public String getLocalizedMessage(String message) {
        return message;
    }

    @Override
    public String bundleName() {
        return null;
    }

    @Override
    public ClassLoader loader() {
        return null;
    }

    /**
     * Every logging call is dropped. Because isDebugEnabled and isTraceEnabled return false,
     * callers that check them first skip building debug or trace text at all.
     */
    static class NoopLogger implements ILogger {
        public void log(Level level, String msgKey, Object[] inParams) {
            // empty noop method
        }

        @Override
        public void error(String inKey) {
            // empty noop method
        }
        @Override
        public void error(String inKey, Throwable inExcept) {
            // empty noop method
        }
        @Override
        public void error(String inKey, String inParam, Throwable inExcept) {
            // empty noop method
        }
        @Override
        public void error(String inKey, Object[] inParams) {
            // empty noop method
        }
        @Override
        public void error(String inKey, Object[] inParams, Throwable inExcept) {
            // empty noop method
        }
        public void error(String inKey, String inParam) {
            // empty noop method
        }
        @Override
        public void errorString(String msg) {
            // empty noop method
        }
        @Override
        public void warn(String inKey) {
            // empty noop method
        }
        @Override
        public void warn(String inKey, Object[] inParams) {
            // empty noop method
        }
        public void warn(String inKey, Object[] inParams, Throwable inExcept) {
            // empty noop method
        }
        @Override
        public void warnString(String inMessage) {
            // empty noop method
        }
        public void trace(String inKey, Object[] inParams) {
            // empty noop method
        }
        public void trace(String inKey, Object[] inParams, Throwable inExcept) {
            // empty noop method
        }
        @Override
        public void traceString(LazyDebugString inMessage) {
            // empty noop method
        }
        @Override
        public void traceString(String msgKey) {
            // empty noop method
        }
        @Override
        public void info(String inKey, Object[] inParams) {
            // empty noop method
        }
        @Override
        public void info(String inKey) {
            // empty noop method
        }
        @Override
        public void errorStackTrace(String txt, Throwable t) {
            // empty noop method
        }
        @Override
        public void debugString(LazyDebugString inMessage) {
            // empty noop method
        }
        @Override
        public void errorString(LazyDebugString inMessage) {
            // empty noop method
        }
        @Override
        public void debug(String inKey, Object[] inparams) {
            // empty noop method
        }
        public void debug(String inKey, Object[] inParams, Throwable inExcept) {
            // empty noop method
        }

        public void fatalString(String msg) {
            // empty noop method
        }

        public boolean isDebugEnabled() {
            return false;
        }

        @Override
        public void debugStackTrace(LazyDebugString txt, Throwable t) {
            // empty noop method
        }

        @Override
        public boolean isTraceEnabled() {
            return false;
        }

        public void infoString(LazyDebugString inMessage) {
            // No action, dummy stub
        }
    }
}
