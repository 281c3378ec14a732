// Stand-in for the maker's analytics runtime: the default analytics manager attached to each request context.
package com.zallador.pg.pgmen;

import com.zallador.apigateway.api.model.Event;
import com.zallador.pg.common.ICustomDestinationManager;
import com.zallador.pg.common.IGatewayEventManager;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.config.IAnalyticsManager;
import com.zallador.pg.config.IConfigurationManager;
import com.zallador.pg.config.beans.IBeanProvider;
import com.zallador.pg.logging.provider.ILogger;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.pgmen.events.custom.CustomDestinationEvent;
import com.zallador.pg.pgmen.events.es.ESEvent;
import com.zallador.pg.pgmen.events.es.ESSender;
import com.zallador.pg.policy.IPolicyManager;
import com.zallador.pg.rest.RestMessageContext;
import com.zallador.pg.service.Service;
import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.synapse.MessageContext;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;

/**
 * Makes one transaction event per call: it is created with the request event and completed and
 * sent by the first response update (later updates find nothing to send). It goes to each enabled
 * destination: the API Gateway ("gatewayEventManager") and Elasticsearch (the set-up ESSender)
 * when their destination settings say {@code enabled: true}, and the custom destinations of the
 * "policyManager" bean ("customDestinationManager"). A destination that fails is logged and the
 * call goes on. Native calls and policy checks add nothing to the event.
 */
public class BaseAnalyticsManager implements IAnalyticsManager {

    private static final ILogger logger = ConfigProvider.getInstance().getLoggingProvider()
            .getLoggingResources(BaseAnalyticsManager.class, ILoggerProvider.LoggingFacility.MEN_RUNTIME).logger();

    /** The call's event; null before the request event and once sent. */
    private TransactionEvent event;
    private long start;

    public BaseAnalyticsManager() {
    }

    @Override
    public void createNewRequestEvent(RestMessageContext context) throws IOException {
        Service service = context.getService();
        start = System.currentTimeMillis();
        event = new TransactionEvent();
        event.put("eventType", "Transactional");
        event.put("creationDate", start);
        event.put("apiId", service.getApiId());
        event.put("apiName", service.getApiName());
        event.put("apiVersion", service.getApiVersion());
        event.put("httpMethod", String.valueOf(context.getProperty("HTTP_METHOD_OBJECT")));
        event.put("resourcePath", context.getResourcePath());
    }

    @Override
    public void checkForRejectionByPolicy(RestMessageContext context) {
        // rejection by monitoring policies is not rebuilt: nothing to check
    }

    @Override
    public void updateResponseEvent(RestMessageContext context) {
        if (event == null) {
            return;
        }
        Object status = context.getProperty(HTTPConstants.MC_HTTP_STATUS_CODE);
        event.put("responseCode", status == null ? HttpURLConnection.HTTP_OK : status);
        event.put("totalTime", System.currentTimeMillis() - start);
        send(event);
        event = null;
    }

    @Override
    public void updateErrorEvent(RestMessageContext context, Exception error) {
        if (event != null) {
            event.put("errorMessage", String.valueOf(error.getMessage()));
        }
    }

    @Override
    public void updateNativeRequestEvent(MessageContext messageContext) {
        // the transaction event holds no native call details
    }

    @Override
    public void updateNativeResponseEvent(MessageContext messageContext) {
        // the transaction event holds no native call details
    }

    private static void send(TransactionEvent event) {
        IBeanProvider beans = ConfigProvider.getInstance().getBeanProvider();
        IConfigurationManager settings = (IConfigurationManager) beans.getBean("configManager");
        if (enabled(settings, "gatewayDestinationConfig")) {
            deliver("API Gateway", () -> ((IGatewayEventManager) beans.getBean("gatewayEventManager")).sendToGateway(event));
        }
        if (enabled(settings, "elasticsearchDestinationConfig")) {
            deliver("Elasticsearch", () -> ESSender.send(event));
        }
        if (!((IPolicyManager) beans.getBean("policyManager")).getCustomDestinations().isEmpty()) {
            deliver("custom destinations",
                    () -> ((ICustomDestinationManager) beans.getBean("customDestinationManager")).sendToCustomDestination(event));
        }
    }

    private static boolean enabled(IConfigurationManager settings, String destinationConfigId) {
        return Boolean.parseBoolean(String.valueOf(settings.getConfiguration(destinationConfigId).getProperties().get("enabled")));
    }

    private static void deliver(String destination, Delivery delivery) {
        try {
            delivery.run();
        } catch (Exception e) {
            logger.errorString("Analytics event not sent to " + destination + ": " + e);
        }
    }

    private interface Delivery {
        void run() throws Exception;
    }

    /** The transaction event, one JSON object for every destination. */
    private static final class TransactionEvent extends LinkedHashMap<String, Object>
            implements Event, ESEvent, CustomDestinationEvent {

        @Override
        public Object getEventData() {
            return this;
        }
    }
}
