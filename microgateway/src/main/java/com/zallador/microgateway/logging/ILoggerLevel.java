/*
 * Lets callers read and change a logger's log4j threshold level.
 */
package com.zallador.microgateway.logging;

import org.apache.logging.log4j.Level;

public interface ILoggerLevel {
    Level getLevel();

    void setLevel(Level level);
}
