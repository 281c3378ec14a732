// Stand-in for the maker's transport layer: turns a failed backend call into an HTTP status.
package com.zallador.pg.transports;

import com.zallador.pg.rest.RestMessageContext;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.http.conn.ConnectTimeoutException;

public final class TransportExceptionHandler {

    /**
     * Receives the status code (as text) and message chosen for a failure.
     */
    @FunctionalInterface
    public interface StatusSetter {
        void setStatus(RestMessageContext context, String statusCode, String message);
    }

    private TransportExceptionHandler() {
    }

    /**
     * A backend that cannot be reached or resolved gives 502, a connect or read timeout 504, anything else 500;
     * the message is the exception's. A status already in the context (the backend answered, but
     * with an error) is kept and the setter is not called.
     */
    public static void handleException(RestMessageContext context, Exception e, StatusSetter statusSetter) {
        if (context.getProperty(HTTPConstants.MC_HTTP_STATUS_CODE) != null) {
            return;
        }
        String status;
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            status = "502";
        } else if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {
            status = "504";
        } else {
            status = "500";
        }
        statusSetter.setStatus(context, status, e.getMessage());
    }
}
