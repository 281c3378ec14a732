// Stand-in for the maker's logging framework: the logger interface that the project's loggers implement.
package com.zallador.pg.logging.provider;

/**
 * Message-key based logger. Methods ending in "String" take literal text; the others take a
 * message key plus parameters that the implementation resolves.
 */
public interface ILogger {

    /**
     * Text built only when the level is enabled.
     */
    @FunctionalInterface
    interface LazyDebugString {
        String getLogString();
    }

    void error(String key);

    void error(String key, Throwable t);

    void error(String key, String param, Throwable t);

    void error(String key, Object[] params);

    void error(String key, Object[] params, Throwable t);

    void errorString(String message);

    void errorString(LazyDebugString message);

    void errorStackTrace(String message, Throwable t);

    void warn(String key);

    void warn(String key, Object[] params);

    void warnString(String message);

    void info(String key);

    void info(String key, Object[] params);

    void debug(String key, Object[] params);

    void debugString(LazyDebugString message);

    void debugStackTrace(LazyDebugString message, Throwable t);

    void traceString(String message);

    void traceString(LazyDebugString message);

    boolean isTraceEnabled();
}
