/*
 * Writes MicroGateway log messages through one shared java.util.logging logger by mapping log4j
 * levels onto java.util.logging levels. Keyed messages are formatted by the MessageFile given to
 * the constructor. They are then sent to severe, warning, info, finer or finest. isLogging gates
 * most calls by asking the underlying logger whether the mapped level is loggable, so the
 * threshold lives in that logger rather than in this class. The logger is created once when the
 * class loads and starts at FINEST.
 */
package com.zallador.microgateway.logging;

import com.zallador.pg.logging.provider.ILogger;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.logging.log4j.Level;

/**
 * Logger for MicroGateway backed by java.util.logging.
 */
@SuppressWarnings("nls")
public class JavaUtilLogger implements ILogger {

	/**
	 * Shared by every instance and created once when the class loads. It stays null if the setup
	 * threw, and then isLogging reports false for every level.
	 */
	private static final java.util.logging.Logger logger_;
	private MessageFile mf ;
	
	static {
        // Built in a local first because a static final field can be assigned only once, and the
        // assignment has to come after the try block.
        java.util.logging.Logger loggerTmp = null ;
        try{
            // The logger level is set to FINEST here, so every level passes isLogging until
            // something changes the level.
            loggerTmp = java.util.logging.Logger.getLogger("com.zallador.microgateway");
            loggerTmp.setLevel(java.util.logging.Level.FINEST);
       } catch (RuntimeException e){
		   // Failure is only printed, and class loading continues with logger_ left null.
		   e.printStackTrace(System.err);
	   }
	   logger_ = loggerTmp ;
    }

	/**
	 * The MessageFile supplies the text for every keyed message; it is held per instance, while
	 * the java.util.logging logger is shared by all instances.
	 */
	public JavaUtilLogger(MessageFile mf)
	{
		this.mf = mf;
	}

	/**
	 * FATAL and ERROR both go to severe with the error format, DEBUG goes to finer, and TRACE goes
	 * to finest with Trace: passed to getMessage. Example: log(Level.INFO, key, params) checks
	 * isLogging(INFO), which asks isLoggable(INFO), and then writes getInfoMessage(key, params).
	 */
	public void log(Level level, String msgKey, Object[] inParams) {
		// Each branch writes only when the logger lets the mapped level through; any level
		// not listed falls through and nothing is logged.
		if(level ==  Level.FATAL && isLogging(Level.FATAL))
			logger_.severe(mf.getErrorMessage(msgKey, inParams));
		else
			if(level ==  Level.ERROR && isLogging(Level.ERROR))
				logger_.severe(mf.getErrorMessage(msgKey, inParams));
			else
				if(level ==  Level.WARN && isLogging(Level.WARN))
					logger_.warning(mf.getWarningMessage(msgKey, inParams));
				else
					if(level ==  Level.INFO && isLogging(Level.INFO))
						logger_.info(mf.getInfoMessage(msgKey, inParams));
					else
						if(level ==  Level.DEBUG && isLogging(Level.DEBUG))
							logger_.finer(mf.getDebugMessage(msgKey, inParams));
						else
							if(level ==  Level.TRACE && isLogging(Level.TRACE))
								logger_.finest(mf.getMessage(msgKey, "Trace:", inParams));
	}

	@Override
	public void error(String inKey) {
		error(inKey, new Object[0]);
	}

	@Override
	public void error(String inKey, Throwable inExcept) {
		error(inKey, new Object[0], inExcept);
	}

	@Override
	public void error(String inKey, String inParam, Throwable inExcept) {
		Object[] param = { inParam };
		error(inKey, param, inExcept);
	}

	@Override
	public void error(String inKey, Object[] inParams) {
		// Unlike log(), this makes no isLogging check; only the java.util.logging logger's own
		// level filters the SEVERE record.
		logger_.severe(mf.getErrorMessage(inKey, inParams));

	}

	@Override
	public void error(String inKey, Object[] inParams, Throwable inExcept) {
		StringBuilder sb = new StringBuilder();
		sb.append(mf.getErrorMessage(inKey, inParams));
		sb.append(", cause: ");
		// Appends the throwable's toString() rather than its stack trace; errorStackTrace writes
		// the full trace.
		sb.append(inExcept);
		logger_.severe(sb.toString());
	}

	public void error(String inKey, String inParam) {
		// Goes through log(), so this overload is gated by isLogging(ERROR), unlike the other
		// error overloads.
		log(Level.ERROR, inKey, new Object[]{inParam});
	}

	@Override
	public void errorString(String msg) {
		// Takes raw text, not a message key, and writes it at SEVERE without an isLogging check.
		logger_.severe(msg);
	}

	@Override
	public void warn(String inKey) {
		if(isLogging(Level.WARN)) {
			// Uses the warning message text directly, not log(); the result matches warn with
			// parameters.
			logger_.warning(mf.getWarningMessage(inKey, new Object[]{}));
		}

	}

	@Override
	public void warn(String inKey, Object[] inParams) {
		log(Level.WARN, inKey, inParams);
	}


	public void warn(String inKey, Object[] inParams, Throwable inExcept) {

		if(isLogging(Level.WARN)) {
			logger_.warning(mf.getWarningMessage(inKey, inParams));
		}

	}

	@Override
	public void warnString(String inMessage) {
		if(isLogging(Level.WARN)) {
			logger_.warning(inMessage);
		}
	}

	public void trace(String inKey, Object[] inParams) {
		if(isLogging(Level.TRACE)) {
			// Produces the same output as the TRACE branch of log(): finest, with Trace: passed to
			// getMessage.
			logger_.finest(mf.getMessage(inKey, "Trace:", inParams));
		}
	}

	public void trace(String inKey, Object[] inParams, Throwable inExcept) {
		if(isLogging(Level.TRACE)) {
			logger_.finest(mf.getMessage(inKey, "Trace:", inParams));
		}
	}

	@Override
	public void traceString(LazyDebugString inMessage) {
		if(isLogging(Level.TRACE)) {
			// getLogString is called only after the level check passes, so no text is requested
			// while tracing is off.
			logger_.finest(inMessage.getLogString());
		}
	}

	@Override
	public void traceString(String inMessage) {
		if(isLogging(Level.TRACE)) {
			logger_.finest(inMessage);
		}
	}

	@Override
	public void info(String inKey, Object[] inParams) {
		log(Level.INFO, inKey, inParams);
	}

	@Override
	public void info(String inKey) {
		info(inKey, new Object[0]);
	}

	@Override
	public void errorStackTrace(String txt, Throwable t) {
		StringWriter sw = new StringWriter();
		// Renders the full stack trace into a string so it can be joined to txt with a newline in
		// a single SEVERE record.
		t.printStackTrace(new PrintWriter(sw));
		logger_.severe(txt + '\n' + sw.getBuffer().toString());
	}

	@Override
	public void debugString(LazyDebugString inMessage) {
		if(isLogging(Level.DEBUG)) {
			logger_.finer(inMessage.getLogString());
		}
	}

	public void infoString(LazyDebugString inMessage) {
		if(isLogging(Level.INFO)) {
			logger_.info(inMessage.getLogString());
		}
	}

	@Override
	public void errorString(LazyDebugString inMessage) {
		logger_.severe(inMessage.getLogString());
	}

	@Override
	public void debugStackTrace(LazyDebugString txt, Throwable t) {
	}

	@Override
	public void debug(String inKey, Object[] inParams) {
		log(Level.DEBUG, inKey, inParams);
	}

	public void debug(String inKey, Object[] inParams, Throwable inExcept) {
	}

	public void fatalString(String msg) {}

	/**
	 * Maps the log4j level to the java.util.logging level the logger must let through.
	 */
	private static boolean isLogging(Level level)
	{
		// Covers the case where the static initializer failed and left logger_ null.
		if(logger_ == null)
			return false;
		int intLevel = level.intLevel();
		// Compares by intLevel, so DEBUG maps to FINER and both ERROR and FATAL map to SEVERE; OFF
		// and any other level not listed fall through to the final false. Example: with the FINEST
		// level set at load time, isLogging(Level.DEBUG) asks isLoggable(FINER) and returns true.
		if(intLevel == Level.TRACE.intLevel())
			return logger_.isLoggable(java.util.logging.Level.FINEST);
		else
			if(intLevel == Level.ALL.intLevel())
				return logger_.isLoggable(java.util.logging.Level.ALL);
			else
				if(intLevel == Level.DEBUG.intLevel())
					return logger_.isLoggable(java.util.logging.Level.FINER);
				else

					if(intLevel == Level.ERROR.intLevel())
						return logger_.isLoggable(java.util.logging.Level.SEVERE);
					else
						if(intLevel == Level.FATAL.intLevel())
							return logger_.isLoggable(java.util.logging.Level.SEVERE);
						else
							if(intLevel == Level.INFO.intLevel())
								return logger_.isLoggable(java.util.logging.Level.INFO);
							else
								if(intLevel == Level.WARN.intLevel())
									return logger_.isLoggable(java.util.logging.Level.WARNING);
		return false;
	}

	@Override
	public boolean isTraceEnabled() {
		// True while the underlying logger lets FINEST through, which holds from class load until
		// something raises its level.
		return isLogging(Level.TRACE);
	}
	
	public boolean isDebugEnabled() { return false; }

}
