/*
 * Writes MicroGateway log messages to the console, filtered by a log4j threshold level held per
 * instance. LEVEL_HIERARCHY ranks the six levels from FATAL (1) to TRACE (6). setLevel stores the
 * threshold and precomputes one enabled flag per level, and the public methods check these flags
 * before doing any work. Keyed messages are formatted through the MessageFile; ERROR and FATAL
 * output goes to ConsoleLog.err, and everything else goes through logOut, which prefixes the
 * current date and time. The trace, debug and info string variants also add a severity tag and the
 * calling Class.method(), found by walking the stack.
 */
package com.zallador.microgateway.logging;

import com.zallador.microgateway.server.util.ConsoleLog;
import com.zallador.microgateway.server.util.DateUtil;
import com.zallador.pg.logging.provider.ILogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.Level;

/**
 * Logger implementation manages the log levels for MicroGateway Logger.
 */
public class Logger implements ILogger, ILoggerLevel {
    private MessageFile messageFile;

    public static final boolean LOG_WITH_DATE = true;
    public static final boolean LOG_WITH_CLASS_AND_METHOD = true;

    /**
     * Separator placed between a formatted message and the throwable's toString() text.
     */
    private static final String CAUSE_APPENDER = ", cause: ";

    /**
     * Always replaced in the constructor, because it calls setLevel.
     */
    private Level level = Level.INFO;
    /**
     * These flags are cached results of isLogging for each level, refreshed only by setLevel;
     * assigning level without calling setLevel would leave them stale.
     */
    private boolean isTraceEnabled = false;
    private boolean isDebugEnabled = false;
    private boolean isInfoEnabled = false;
    private boolean isWarnEnabled = false;
    private boolean isErrorEnabled = false;
    private boolean isFatalEnabled = false;

    /**
     * Keyed by level name; a higher rank means more verbose, and a threshold lets through every
     * level whose rank is at or below its own.
     */
    private static final Map<String, Integer> LEVEL_HIERARCHY;

    static {
        LEVEL_HIERARCHY = new HashMap<String, Integer>();
        LEVEL_HIERARCHY.put(Level.FATAL.toString(), 1);
        LEVEL_HIERARCHY.put(Level.ERROR.toString(), 2);
        LEVEL_HIERARCHY.put(Level.WARN.toString(), 3);
        LEVEL_HIERARCHY.put(Level.INFO.toString(), 4);
        LEVEL_HIERARCHY.put(Level.DEBUG.toString(), 5);
        LEVEL_HIERARCHY.put(Level.TRACE.toString(), 6);
    }

    /**
     * Names missing from the map, such as OFF or ALL, rank 0. A threshold of OFF therefore gives
     * 0, every ranked level (1 to 6) fails, and nothing is enabled. The level must not be null,
     * because toString is called on it.
     */
    private static int intlevel(Level level) {
        Integer i = LEVEL_HIERARCHY.get(level.toString());
        return i == null ? 0 : i.intValue();
    }



    public Logger(MessageFile mf, Level level) {
        messageFile = mf;
        // setLevel is final, so a subclass cannot override it while this constructor is still
        // running; the call fills all six flags.
        setLevel(level);
    }

    @Override
    public Level getLevel() {
        return this.level;
    }

    @Override
    public final void setLevel(Level level) {
        // The level is assigned first because each isLogging call below reads this.level.
        this.level = level;
        this.isFatalEnabled = isLogging(Level.FATAL);
        this.isErrorEnabled = isLogging(Level.ERROR);
        this.isWarnEnabled = isLogging(Level.WARN);
        this.isInfoEnabled = isLogging(Level.INFO);
        this.isDebugEnabled = isLogging(Level.DEBUG);
        this.isTraceEnabled = isLogging(Level.TRACE);
    }

    /**
     * @param level
     * @return logging level or IllegalArgumentException if the level not known
     */
    public static Level determineLevel(String level) {
        // Matching ignores case, so "debug" gives DEBUG. A null or unmatched input such as "OFF"
        // fails every test and reaches the throw.
        if ("TRACE".equalsIgnoreCase(level)) {
            return Level.TRACE;
        } else if ("DEBUG".equalsIgnoreCase(level)) {
            return Level.DEBUG;
        } else if ("INFO".equalsIgnoreCase(level)) {
            return Level.INFO;
        } else if ("WARN".equalsIgnoreCase(level)) {
            return Level.WARN;
        } else if ("ERROR".equalsIgnoreCase(level)) {
            return Level.ERROR;
        } else if ("FATAL".equalsIgnoreCase(level)) {
            return Level.FATAL;
        }
        throw new IllegalArgumentException("Invalid Log Level: " + level);
    }

    public void log(Level level, String inKey, Object[] inParams) {
        // Checks isLogging directly rather than the cached flags, so it works for any level passed
        // in. Output from this path goes through logOut, which adds the date but no caller.
        if (isLogging(level)) {
            String msg = getLevelsMessage(level, inKey, inParams);
            if (level == Level.FATAL || level == Level.ERROR)
                ConsoleLog.err(msg);
            else
                logOut(msg);
        }
    }

    private String getLevelsMessage(Level level, String inKey, Object[] inParams) {

        // Any level other than ERROR, FATAL, WARN or DEBUG, TRACE included, falls to the last
        // branch and gets the info format.
        if (Level.ERROR.equals(level) || Level.FATAL.equals(level)) {
            return messageFile.getErrorMessage(inKey, inParams);

        } else if (Level.WARN.equals(level)) {
            return messageFile.getWarningMessage(inKey, inParams);

        } else if (Level.DEBUG.equals(level)) {
            return messageFile.getDebugMessage(inKey, inParams);

        } else {
            return messageFile.getInfoMessage(inKey, inParams);
        }
    }

    @Override
    public void error(String inKey) {
        if (isErrorEnabled) {
            // The flag is checked again inside the two-argument overload; the outer check only
            // skips building the empty array.
            error(inKey, new Object[0]);
        }
    }

    @Override
    public void error(String inKey, Throwable inExcept) {
        if (isErrorEnabled) {
            error(inKey, new Object[0], inExcept);
        }
    }

    @Override
    public void error(String inKey, String inParam, Throwable inExcept) {
        if (isErrorEnabled) {
            Object[] param = { inParam };
            error(inKey, param, inExcept);
        }
    }

    @Override
    public void error(String inKey, Object[] inParams) {
        if (isErrorEnabled) {
            ConsoleLog.err(messageFile.getErrorMessage(inKey, inParams));
        }
    }

    @Override
    public void error(String inKey, Object[] inParams, Throwable inExcept) {
        if (isErrorEnabled) {
            StringBuilder sb = new StringBuilder();
            sb.append(messageFile.getErrorMessage(inKey, inParams));
            sb.append(CAUSE_APPENDER);
            // Appends the throwable's toString(), not its stack trace; errorStackTrace writes the
            // full trace.
            sb.append(inExcept);
            ConsoleLog.err(sb.toString());
        }
    }

    public void error(String inKey, String inParam) {
        if (isErrorEnabled) {
            // Goes through log(), so the text comes from getErrorMessage and ends up on
            // ConsoleLog.err.
            log(Level.ERROR, inKey, new Object[] { inParam });
        }
    }

    @Override
    public void errorString(String msg) {
        if (isErrorEnabled) {
            ConsoleLog.err(msg);
        }
    }

    @Override
    public void errorStackTrace(String txt, Throwable t) {
        if (isErrorEnabled) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            ConsoleLog.err(txt + '\n' + sw.getBuffer().toString());
        }
    }

    @Override
    public void errorString(LazyDebugString inMessage) {
        if (isErrorEnabled) {
            ConsoleLog.err(inMessage.getLogString());
        }
    }

    @Override
    public void warn(String inKey) {
        if (isWarnEnabled) {
            log(Level.WARN, inKey, new Object[] {});
        }
    }

    @Override
    public void warn(String inKey, Object[] inParams) {
        if (isWarnEnabled) {
            log(Level.WARN, inKey, inParams);
        }
    }

    public void warn(String inKey, Object[] inParams, Throwable inExcept) {
        if (isWarnEnabled) {
            StringBuilder sb = new StringBuilder();
            sb.append(messageFile.getWarningMessage(inKey, inParams));
            sb.append(CAUSE_APPENDER);
            sb.append(inExcept);
            // Unlike error output, warnings with a cause go to ConsoleLog.out with the date
            // prefix.
            logOut(sb.toString());
        }
    }

    @Override
    public void warnString(String inMessage) {
        if (isWarnEnabled) {
            logOut(inMessage);
        }
    }

    public void trace(String inKey, Object[] inParams) {
        if (isTraceEnabled) {
            // Routed through log(), so this keyed trace uses the info format and carries no caller
            // or severity tag.
            log(Level.TRACE, inKey, inParams);
        }
    }

    public void trace(String inKey, Object[] inParams, Throwable inExcept) {
        if (isTraceEnabled) {
            StringBuilder sb = new StringBuilder();
            sb.append(messageFile.getMessage(inKey, "Trace:", inParams));
            sb.append(CAUSE_APPENDER);
            sb.append(inExcept);
            // traceMessage adds the Trace: tag and the caller, then logOut adds the date.
            traceMessage(sb.toString());
        }
    }

    @Override
    public void traceString(LazyDebugString inMessage) {
        if (isTraceEnabled) {
            // getLogString is called only after the flag check, so no text is requested while
            // tracing is off.
            traceMessage(String.valueOf(inMessage.getLogString()));
        }
    }

    @Override
    public void traceString(String inMessage) {
        if (isTraceEnabled) {
            traceMessage(inMessage);
        }
    }

    private void traceMessage(String msg) {
        logOut("Trace:", msg);
    }

    @Override
    public void info(String inKey, Object[] inParams) {
        if (isInfoEnabled) {
            log(Level.INFO, inKey, inParams);
        }
    }

    @Override
    public void info(String inKey) {
        if (isInfoEnabled) {
            info(inKey, new Object[0]);
        }
    }

    @Override
    public void debugString(LazyDebugString inMessage) {
        if (isDebugEnabled) {
            logOut("Debug:",inMessage.getLogString());
        }
    }

    public void infoString(LazyDebugString inMessage) {
        if (isInfoEnabled) {
            logOut("Info:", inMessage.getLogString());
        }
    }

    @Override
    public void debug(String inKey, Object[] inParams) {
        if (isDebugEnabled) {
            log(Level.DEBUG, inKey, inParams);
        }
    }

    public void debug(String inKey, Object[] inParams, Throwable inExcept) {
        if (isDebugEnabled) {
            StringBuilder sb = new StringBuilder();
            sb.append(messageFile.getMessage(inKey, "Debug:", inParams));
            sb.append(CAUSE_APPENDER);
            sb.append(inExcept);
            logOut(sb.toString());
        }
    }

    @Override
    public void debugStackTrace(LazyDebugString inMessage, Throwable t) {
        if (isDebugEnabled) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            // Renders the stack trace into a string and joins it to the message with a newline in
            // a single console line.
            logOut(inMessage.getLogString() + '\n' + sw.getBuffer().toString());
        }
    }

    public void fatalString(String msg) {
        // FATAL ranks 1, so this flag is true for every threshold in LEVEL_HIERARCHY and false
        // only for unranked ones such as OFF.
        if (isFatalEnabled) {
            ConsoleLog.err(msg);
        }
    }

    public boolean isDebugEnabled() {
        return isDebugEnabled;
    }

    @Override
    public boolean isTraceEnabled() {
        return isTraceEnabled;
    }

    private boolean isLogging(Level level) {
        int loggingLevel = intlevel(this.level);
        int currentLevel = intlevel(level);
        // Example: with a threshold of INFO (4), WARN (3) passes and DEBUG (5) fails. A requested
        // level missing from the map ranks 0, so it always passes.
        return currentLevel <= loggingLevel;
    }

    /**
     * Finds the first stack frame outside this logger and returns it as "Class.method()".
     */
    private String getClassAndMethod() {
        // Frames come back innermost first, so the first frame not skipped is the nearest caller
        // outside this logger. Example: class a.b.Handler with method run gives "Handler.run()".
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement st : stackTrace) {
            String className = st.getClassName();
            String methodName = st.getMethodName();

            if (toSkip(className, methodName) == false) {
                int off = className.lastIndexOf('.');
                if (off > 0) {
                    className = className.substring(off + 1);
                }
                return className + "." + methodName + "()";
            }
        }
        // Reached only when every frame is skipped, which leaves an empty caller in the output.
        return "";
    }

    private boolean toSkip(String className, String methodName) {
        // Skips the Thread frame from getStackTrace, this class's own frames, and any method named
        // trace or log in any class, ignoring case. A wrapper's trace method is therefore passed
        // over and its caller is shown.
        return className.equals("java.lang.Thread") || className.equals(this.getClass().getName()) || methodName.equalsIgnoreCase("trace")
                || methodName.equalsIgnoreCase("log");
    }

    private void logOut(String txt) {
        // Every console line written through logOut starts with the current date and time and a
        // space.
        txt = DateUtil.getCurrentDateAndTime() + " " + txt;

        ConsoleLog.out(txt);
    }

    private void logOut(final String sev, final String txt) {
        // Example: sev "Debug:" from a.b.Handler.run gives "Debug: Handler.run(): text", and the
        // one-argument logOut then adds the date in front.
        String out = sev + " " + getClassAndMethod() + ": " + txt;
        logOut(out);
    }
}
