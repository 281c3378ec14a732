/*
 * Decides which logging resources a facility receives, using state shared by all instances. init
 * stores the permitted facilities and creates the shared logger at the given level. Permitted
 * facilities get the real resources and all others get no-op ones. Until init runs, every facility
 * is permitted, but the shared logger does not exist yet.
 */
package com.zallador.microgateway.logging;

import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.logging.provider.ILoggingResources;

import java.util.Collection;

import org.apache.logging.log4j.Level;

/**
 * This is the logger provider class.
 */
public class LoggerProvider implements ILoggerProvider {
    /**
     * Null means no restriction, so every facility gets the real resources.
     */
    private static Collection<LoggingFacility> permittedFacilities = null;
    private static ILoggingResources loggerResources = new LoggerResources();
    private static ILoggingResources noopLoggerResources = new NoopLoggerResources();

    /**
     * This method initializes the logger provider.
     * 
     * @param facilities        The facilities logging at.
     * @param level             The default logging level.
     */
    public static void init(Collection<LoggingFacility> facilities, Level level) {
        permittedFacilities = facilities;
        // Must run before the real resources can return a logger, because their logger and message
        // file are created here.
        LoggerResources.openMessageFile(level);
    }
    @Override
    public ILoggingResources getLoggingResources(LoggingFacility facility) {
        return isLoggingResource(facility) ?   loggerResources : noopLoggerResources;
    }

    @Override
    public ILoggingResources getLoggingResources(Class c, LoggingFacility facility) {
        // The class argument plays no part in the choice; only the facility does.
        return getLoggingResources(facility);
    }

    private boolean isLoggingResource(LoggingFacility facility) {
        if(permittedFacilities==null){
            return true;
        }
        return permittedFacilities.contains(facility);

    }

}
