package com.zallador.microgateway.server.http;

import com.zallador.microgateway.logging.MGLog;
import com.zallador.pg.rest.RestMessageContext;
import com.zallador.pg.utils.BaseUtils;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.axis2.transport.http.HTTPConstants;

/**
 * Detects downtime exceptions and sets the HTTP code to 408 (HTTP Request Timeout)
 * if this is configured (this is so by default).
 */
public final class DowntimeDetector
{
    private DowntimeDetector() {
        // private constructor
    }

    /**
     * Handles fault.
     * @param msgCtx the message context
     * @param exception the exception
     */
    public static void handleFault(RestMessageContext msgCtx, Exception exception)
    {
        MGLog.trace( "exception: " + exception + ", current status code: " + msgCtx.getProperty( HTTPConstants.MC_HTTP_STATUS_CODE ) );
        // An existing status code is kept, so a code set earlier, such as by the transport
        // exception handler, is never overwritten.
        if( msgCtx.getProperty( HTTPConstants.MC_HTTP_STATUS_CODE ) == null ) {
            int httpStatus = HttpURLConnection.HTTP_INTERNAL_ERROR;
            // Socket-level failures become 408 unless configured otherwise; all other exceptions
            // become 500.
            if(    ( exception instanceof SocketTimeoutException || exception instanceof SocketException || exception instanceof ConnectException )
                && is408Configured() ) {
                httpStatus = HttpURLConnection.HTTP_CLIENT_TIMEOUT; // HTTP Request Timeout
            }
            msgCtx.setProperty( HTTPConstants.MC_HTTP_STATUS_CODE, httpStatus );
        }
    }

    private static boolean is408Configured() {
        String toReturn408 = (String)BaseUtils.getConfigurationPropertyValue("extended", "return408ForConnectionTimeout");
        // Any value other than "false", ignoring case, including a missing value, keeps 408
        // enabled.
        return toReturn408 == null || !"false".equalsIgnoreCase(toReturn408);
    }
}
