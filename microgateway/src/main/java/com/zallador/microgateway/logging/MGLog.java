package com.zallador.microgateway.logging;

import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.logging.provider.ILogger;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.logging.provider.ILoggingResources;

/**
 * This class wraps logging package for use within the server.
 */
public final class MGLog {
	private MGLog() { }

	/**
	 * Resolved once during class loading, so the logger provider must be configured before MGLog
	 * is first used, or the facility filter and level are fixed too early.
	 */
	private static final ILoggingResources LOG_RES = ConfigProvider.getInstance().getLoggingProvider()
            .getLoggingResources(ILoggerProvider.LoggingFacility.MICROGATEWAY);
	/**
	 * May be null if logging resources were not yet opened; every method below would then throw.
	 */
	private static final ILogger logger = LOG_RES.logger();

	/**
	 * Gets a reference to the MicroGateway logger instance.
	 * 
	 * @return 		The instance.
	 */
	public static ILogger getLogger() {
		return logger;
	}
	
	/**
	 * Traces a message.
	 * 
	 * @param txt The text to trace.
	 */
	public static void trace(final String txt) {
		logger.traceString(txt);
	}

	/**
	 * Traces a message.
	 * 
	 * @param cl The class causing the trace.
	 * @param txt The text to trace.
	 */
	public static void trace(final Class cl, final String txt) {
		// The class argument is ignored.
		trace(txt);
	}

	/**
	 * Logs an error message.
	 * 
	 * @param txt The text to log.
	 */
	public static void error(final String txt) {
		// Passes the text as a message key, not as a literal message.
		logger.error(txt);
	}

	/**
	 * Logs a warning.
	 * 
	 * @param txt The text to log.
	 */	
	public static void warn(final String txt) {
		logger.warnString(txt);
	}

	/**
	 * Logs an error message and exception stack trace.
	 * 
	 * @param txt The text to log.
	 * @param t The throw object.
	 */
	public static void errorStackTrace(final String txt , final Throwable t) {
		logger.errorStackTrace(txt,t);
	}

	/**
	 * Gets if tracing is enabled.
	 * 
	 * @return True if enabled.
	 */
	public static boolean isTraceEnabled() {
		return logger.isTraceEnabled();
	}
}
