// Stand-in for the maker's mediation library: reads the headers, payload and status of a REST message for one policy stage.
package com.zallador.pg.mediators.utils;

import com.zallador.apigateway.api.content.type.IContent;
import com.zallador.pg.rest.RestMessageContext;

import java.util.Map;

import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.synapse.MessageContext;

/**
 * In a response stage (a stage key starting with "response") it reads the response side of the
 * message: the "RESPONSE_TRANSPORT_HEADERS" map and the response content. In any other stage it
 * reads the request side: "TRANSPORT_HEADERS" and the request content. The status is read from
 * the HTTP status properties.
 */
public class MessageContextRestReader {

    private final String stage;

    private final MessageContext context;

    public MessageContextRestReader(String stage, MessageContext context) {
        this.stage = stage;
        this.context = context;
    }

    /**
     * The live header map of the message, or null if it has none.
     */
    @SuppressWarnings("unchecked")
    public Map<String, String> getHeaders() {
        return (Map<String, String>) context.getProperty(isResponseStage() ? "RESPONSE_TRANSPORT_HEADERS" : "TRANSPORT_HEADERS");
    }

    /**
     * The content of the message, or null if it has none or is not a REST message.
     */
    public IContent getPayload() {
        if (!(context instanceof RestMessageContext)) {
            return null;
        }
        RestMessageContext restContext = (RestMessageContext) context;
        return isResponseStage() ? restContext.getResponseContent() : restContext.getRequestContent();
    }

    /**
     * The HTTP status code, or null if none is set.
     */
    public Integer getStatusCode() {
        Object code = context.getProperty(HTTPConstants.MC_HTTP_STATUS_CODE);
        return code instanceof Number ? ((Number) code).intValue() : null;
    }

    public String getStatusMessage() {
        Object message = context.getProperty(HTTPConstants.MC_HTTP_STATUS_MESSAGE);
        return message == null ? null : message.toString();
    }

    private boolean isResponseStage() {
        return stage != null && stage.startsWith("response");
    }
}
