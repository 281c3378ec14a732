// Stand-in for the maker's logging framework: hands out the logging state of the current thread.
package com.zallador.pg.logging;

public final class LoggingContextSupplier {

    private static final LoggingContextSupplier INSTANCE = new LoggingContextSupplier();

    private final ThreadLocal<LoggerState> states = ThreadLocal.withInitial(LoggerState::new);

    private LoggingContextSupplier() {
    }

    public static LoggingContextSupplier getInstance() {
        return INSTANCE;
    }

    public LoggerState getStateForCurrentThread() {
        return states.get();
    }
}
