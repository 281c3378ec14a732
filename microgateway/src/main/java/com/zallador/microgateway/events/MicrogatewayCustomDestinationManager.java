/*
 * Handles custom-destination events by serializing the event's data to JSON with a Jackson
 * ObjectMapper. A serialization failure is logged at error level and rethrown as the unchecked
 * MicrogatewayRuntimeException, which carries only the localized message.
 */
package com.zallador.microgateway.events;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.microgateway.server.MicrogatewayRuntimeException;
import com.zallador.pg.common.ICustomDestinationManager;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.logging.provider.ILogger;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.logging.provider.ILoggingResources;
import com.zallador.pg.pgmen.events.custom.CustomDestinationEvent;

public class MicrogatewayCustomDestinationManager implements ICustomDestinationManager {

    /**
     * Logging resources are resolved once, when the class loads, from the ConfigProvider
     * singleton, so that provider has to be ready before this class is first used.
     */
    private static final ILoggingResources LOG_RES = ConfigProvider.getInstance().getLoggingProvider().getLoggingResources(ILoggerProvider.LoggingFacility.MICROGATEWAY);
    private static final ILogger logger = LOG_RES.logger();

    public MicrogatewayCustomDestinationManager() {

    }

    public void sendToCustomDestination(CustomDestinationEvent esEvent) {

        ObjectMapper mapperObj = new ObjectMapper();
        try {
            mapperObj.writeValueAsString(esEvent.getEventData());
        } catch (JsonProcessingException jsonProcessingException) {
            // The full exception goes to the log because the rethrown one keeps only its message.
            logger.error("MicrogatewayCustomDestinationManager json exception: ",jsonProcessingException);
            throw new MicrogatewayRuntimeException(jsonProcessingException.getLocalizedMessage());
        }
    }

}
