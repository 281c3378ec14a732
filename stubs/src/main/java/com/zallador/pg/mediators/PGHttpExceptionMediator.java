// Stand-in for the maker's mediation library: the last fault mediator, which turns the recorded error into the HTTP answer.
package com.zallador.pg.mediators;

import com.zallador.apigateway.api.model.application.Application;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.mediators.errorprocessing.ErrorMessagesManager;
import com.zallador.pg.mediators.errorprocessing.factory.IErrorMessageFactory;
import com.zallador.pg.rest.RestMessageContext;
import com.zallador.pg.utils.BaseUtils;
import com.zallador.pg.utils.RuntimeHttpUtils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.synapse.MessageContext;
import org.apache.synapse.SynapseConstants;
import org.apache.synapse.mediators.AbstractMediator;

/**
 * Answers as the "errorProcessing" configuration of the "configManager" bean says. With
 * "sendNativeProviderFault" "true", an error status that the backend answered goes to the client
 * with the backend's headers and body. Otherwise status 500 is set when no status was set, and the
 * response body (the "exception.message.text" property that the HTTP handler writes), unless one
 * was already chosen, is "defaultErrorMessage" with its $VARIABLES filled from the call, built by
 * the "errorMessagesManager" factory of the call's format (json, xml, else text).
 */
public class PGHttpExceptionMediator extends AbstractMediator {

    private static final String EXCEPTION_MESSAGE_TEXT = "exception.message.text";
    private static final String ERROR_PROCESSING = "errorProcessing";

    @Override
    public boolean mediate(MessageContext synCtx) {
        Object status = synCtx.getProperty(HTTPConstants.MC_HTTP_STATUS_CODE);
        if (status == null) {
            synCtx.setProperty(HTTPConstants.MC_HTTP_STATUS_CODE, 500);
        } else if ((int) status >= 400 && synCtx instanceof RestMessageContext && ((RestMessageContext) synCtx).getResponseContent() != null
                && "true".equals(BaseUtils.getConfigurationPropertyValue(ERROR_PROCESSING, "sendNativeProviderFault"))) {
            return true;
        }
        if (synCtx.getProperty(EXCEPTION_MESSAGE_TEXT) == null) {
            Object template = BaseUtils.getConfigurationPropertyValue(ERROR_PROCESSING, "defaultErrorMessage");
            ErrorMessagesManager manager = (ErrorMessagesManager) getBean("errorMessagesManager");
            IErrorMessageFactory factory = manager.getErrorMessageFactories().get(format(synCtx));
            Map<String, String> headers = RuntimeHttpUtils.getResponseHeaders(synCtx);
            RuntimeHttpUtils.removeHeader(headers, "Content-Type");
            RuntimeHttpUtils.removeHeader(headers, "Content-Encoding");
            headers.put("Content-Type", factory.getContentType());
            synCtx.setProperty(EXCEPTION_MESSAGE_TEXT, factory.createErrorMessage(fill(String.valueOf(template), synCtx, errorText(synCtx))));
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

    /**
     * The format that the request's Accept header, else its Content-Type, names.
     */
    private static String format(MessageContext synCtx) {
        Map<String, String> headers = RuntimeHttpUtils.getRequestHeaders(synCtx);
        for (String header : new String[] { "Accept", "Content-Type" }) {
            String value = RuntimeHttpUtils.getHeaderValue(headers, header, "");
            if (value.contains("json")) {
                return "json";
            }
            if (value.contains("xml")) {
                return "xml";
            }
        }
        return "text";
    }

    /**
     * The template with each $NAME replaced, by the "contextVariableManager" bean, with the message
     * property of that name; the variables of an error message are set as properties first, empty
     * where the call has no value.
     */
    private static String fill(String template, MessageContext synCtx, String errorText) {
        LocalDateTime now = LocalDateTime.now();
        Object application = synCtx.getProperty("gateway.identifiedApplication");
        Map<String, Object> values = new HashMap<>();
        values.put(SynapseConstants.ERROR_MESSAGE, errorText);
        values.put("SERVICE", synCtx.getProperty("proxy.name"));
        values.put("OPERATION", synCtx instanceof RestMessageContext ? ((RestMessageContext) synCtx).getResourcePath() : null);
        values.put("TIME", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        values.put("DATE", now.format(DateTimeFormatter.ISO_LOCAL_DATE));
        values.put("CLIENT_IP", synCtx.getProperty("REMOTE_ADDR"));
        values.put("USER", synCtx.getProperty("is.currentUser"));
        values.put("CONSUMER_APPLICATION", application instanceof Application ? ((Application) application).getName() : null);
        values.forEach((name, value) -> synCtx.setProperty(name, value == null ? "" : value));
        IContextVariableManager variables = (IContextVariableManager) getBean("contextVariableManager");
        return variables.injectContextVariables(synCtx, new StringBuilder(template)).toString();
    }

    private static Object getBean(String name) {
        return ConfigProvider.getInstance().getBeanProvider().getBean(name);
    }
}
