// Stand-in for the maker's mediation library: the last fault mediator, which turns the recorded error into the HTTP answer.
package com.zallador.pg.mediators;

import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.synapse.MessageContext;
import org.apache.synapse.SynapseConstants;
import org.apache.synapse.mediators.AbstractMediator;

/**
 * Sets status 500 when no status was set, and makes the error message the response body (the
 * "exception.message.text" property that the HTTP handler writes) unless a body text was already
 * chosen.
 */
public class PGHttpExceptionMediator extends AbstractMediator {

    private static final String EXCEPTION_MESSAGE_TEXT = "exception.message.text";

    @Override
    public boolean mediate(MessageContext synCtx) {
        if (synCtx.getProperty(HTTPConstants.MC_HTTP_STATUS_CODE) == null) {
            synCtx.setProperty(HTTPConstants.MC_HTTP_STATUS_CODE, 500);
        }
        if (synCtx.getProperty(EXCEPTION_MESSAGE_TEXT) == null) {
            String text = errorText(synCtx);
            if (text != null) {
                synCtx.setProperty(EXCEPTION_MESSAGE_TEXT, text);
            }
        }
        return true;
    }

    private static String errorText(MessageContext synCtx) {
        Object message = synCtx.getProperty(SynapseConstants.ERROR_MESSAGE);
        if (message != null) {
            return message.toString();
        }
        Object exception = synCtx.getProperty(SynapseConstants.ERROR_EXCEPTION);
        if (exception instanceof Throwable) {
            return ((Throwable) exception).getMessage();
        }
        return null;
    }
}
