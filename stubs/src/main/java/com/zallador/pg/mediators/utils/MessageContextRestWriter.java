// Stand-in for the maker's mediation library: writes headers, payload and status into a REST message for one policy stage.
package com.zallador.pg.mediators.utils;

import com.zallador.apigateway.api.content.type.IContent;
import com.zallador.pg.rest.RestMessageContext;

import java.util.HashMap;
import java.util.Map;

import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.synapse.MessageContext;

/**
 * The counterpart of {@link MessageContextRestReader}: in a response stage (a stage key starting
 * with "response") it writes the response side of the message, otherwise the request side.
 */
public class MessageContextRestWriter {

    private final String stage;

    private final MessageContext context;

    public MessageContextRestWriter(String stage, MessageContext context) {
        this.stage = stage;
        this.context = context;
    }

    /**
     * Replaces the message's headers with a copy of the given ones; null leaves them unchanged.
     */
    public void writeHeaders(Map<String, String> headers) {
        if (headers != null) {
            context.setProperty(isResponseStage() ? "RESPONSE_TRANSPORT_HEADERS" : "TRANSPORT_HEADERS", new HashMap<>(headers));
        }
    }

    /**
     * Sets the content of the message; does nothing if the message is not a REST message.
     */
    public void writePayload(IContent payload) {
        if (!(context instanceof RestMessageContext)) {
            return;
        }
        RestMessageContext restContext = (RestMessageContext) context;
        if (isResponseStage()) {
            restContext.setResponseContent(payload);
        } else {
            restContext.setRequestContent(payload);
        }
    }

    /**
     * Sets the status code and message. A null code leaves the status unchanged; a null message
     * clears the stored one, so the reason text is taken from the code.
     */
    public void writeStatus(Integer statusCode, String statusMessage) {
        if (statusCode == null) {
            return;
        }
        context.setProperty(HTTPConstants.MC_HTTP_STATUS_CODE, statusCode);
        context.setProperty(HTTPConstants.MC_HTTP_STATUS_MESSAGE, statusMessage);
    }

    private boolean isResponseStage() {
        return stage != null && stage.startsWith("response");
    }
}
