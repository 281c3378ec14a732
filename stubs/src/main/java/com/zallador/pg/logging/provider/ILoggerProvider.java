// Stand-in for the maker's logging framework: hands out the logging resources of a facility.
package com.zallador.pg.logging.provider;

public interface ILoggerProvider {

    /**
     * The parts of the gateway that log separately.
     */
    enum LoggingFacility {
        MICROGATEWAY,
        ROUTING,
        GATEWAY_COMMONS,
        ARCHIVE_EXPORT_IMPORT,
        MEN_RUNTIME
    }

    ILoggingResources getLoggingResources(LoggingFacility facility);

    ILoggingResources getLoggingResources(Class<?> source, LoggingFacility facility);
}
