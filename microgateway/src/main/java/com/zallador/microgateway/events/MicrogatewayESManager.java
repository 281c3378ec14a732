/*
 * Sends Elasticsearch events over HTTP. sendToES serializes the event data to JSON, gets the
 * target URL for the given index from getESUrl, and posts the JSON with the user from
 * getESUsername and the password from getESPassword. Serialization failures are logged and
 * rethrown as MicrogatewayRuntimeException, and an empty URL skips the post.
 */
package com.zallador.microgateway.events;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.microgateway.server.MicrogatewayRuntimeException;
import com.zallador.microgateway.server.util.HttpClientUtils;
import com.zallador.microgateway.server.util.Strings;
import com.zallador.pg.common.IESManager;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.logging.provider.ILogger;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.logging.provider.ILoggingResources;
import com.zallador.pg.pgmen.events.es.ESEvent;
import com.zallador.pg.security.IPasswordManager;

public class MicrogatewayESManager implements IESManager {

    private static final ILoggingResources LOG_RES = ConfigProvider.getInstance().getLoggingProvider().getLoggingResources(ILoggerProvider.LoggingFacility.MICROGATEWAY);
    private static final ILogger logger = LOG_RES.logger();

    public MicrogatewayESManager() {

    }

    public void sendToES(ESEvent esEvent, String indexName) throws Exception {

        ObjectMapper mapperObj = new ObjectMapper();
        String jsonStr;
        try {
            jsonStr = mapperObj.writeValueAsString(esEvent.getEventData());
        } catch (JsonProcessingException jsonProcessingException) {
            logger.error("MicrogatewayESManager json exception: ",jsonProcessingException);
            throw new MicrogatewayRuntimeException(jsonProcessingException.getLocalizedMessage());
        }
        // The URL is resolved only after serialization succeeds, so a JSON failure never reaches
        // the URL lookup.
        String esURL = getESUrl(esEvent, indexName);
        // Trace output names the URL and the user, but not the password.
        logger.traceString("MicrogatewayESManager.sendToES: " + esURL + ", esUSer: " + getESUsername());
        if (Strings.isNonEmpty(esURL)) {
            HttpClientUtils.executePost(esURL, jsonStr, getESUsername(), getESPassword());
        }
    }

    /**
     * Synchronized on this instance, so concurrent senders resolve URLs one at a time.
     */
    protected synchronized String getESUrl(ESEvent event, String indexName) {
        return getElasticsearchUrl(event, indexName);
    }

    protected String getESPassword() {
        // The bean lookup and the cast sit outside the try, so a lookup failure or a bean that is
        // not an IPasswordManager propagates instead of giving an empty password.
        IPasswordManager passman = (IPasswordManager) ConfigProvider.getInstance().getBeanProvider()
                .getBean("passman");

        try {
            return passman.retrievePassword("gateway.destination.elasticsearch.handle");
        } catch (Exception e) {
            // Any retrieval failure yields an empty password, so sendToES still posts, only with
            // an empty password.
            return "";
        }
    }


}
