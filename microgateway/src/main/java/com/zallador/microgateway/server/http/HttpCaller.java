/*
 * Outbound HTTP transport that forwards a request to a backend endpoint and copies the backend
 * reply into the message context. send resolves the target URL, records analytics and delegates
 * the call to NativeServiceCaller. processResponse then sets status, headers, cookies and body in
 * that order. Any failure, including a status of 400 or more on a native call, becomes a fault
 * status on the context and is rethrown as MicrogatewayRuntimeException.
 */
package com.zallador.microgateway.server.http;

import com.zallador.apigateway.api.content.type.IContent;
import com.zallador.apigateway.runtime.provider.content.type.factory.ContentFactory;
import com.zallador.microgateway.logging.MGLog;
import com.zallador.microgateway.server.MicrogatewayRuntimeException;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.config.IAnalyticsManager;
import com.zallador.pg.config.endpoints.address.BaseEndpoint;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.logging.provider.ILoggingResources;
import com.zallador.pg.pgmen.BaseAnalyticsManager;
import com.zallador.pg.pgmen.ServiceInvokeEventHolder;
import com.zallador.pg.pgmen.axis2.ServiceInvokeEvent;
import com.zallador.pg.pgmen.util.DateRange;
import com.zallador.pg.rest.RestMessageContext;
import com.zallador.pg.transports.APIGatewayReceiveData;
import com.zallador.pg.transports.APIGatewayTransport;
import com.zallador.pg.transports.TransportExceptionHandler;
import com.zallador.pg.utils.RuntimeHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.synapse.FaultHandler;
import org.apache.synapse.MessageContext;

/**
 * Performs the actual HTTP invocation
 *
 */
public class HttpCaller implements APIGatewayTransport {

    /**
     * Source of localized routing messages; processResponse uses it to build the text of the
     * exception thrown for failing native calls.
     */
    ILoggingResources logRes = ConfigProvider.getInstance().getLoggingProvider().getLoggingResources( HttpCaller.class, ILoggerProvider.LoggingFacility.ROUTING );

    /**
     * Receiving is not supported by this transport.
     */
    public boolean receive( APIGatewayReceiveData data ) {
        // Only outbound sending is implemented, so every receive call throws.
        throw new UnsupportedOperationException();
    }

    /**
     * This HttpCaller does not register to Axis2.
     */
    public boolean shldRegisterToAxis2()
    {
        return false;
    }

    /**
     * Returns true when the call and response processing succeed and otherwise throws, so it never
     * returns false. An analytics manager is created and stored on the context when none is
     * present.
     */
    public boolean send( MessageContext messageContext, BaseEndpoint endpoint ) {
        MGLog.trace( "endpoint: " + endpoint );
        boolean isSendComplete = false;
        RestMessageContext msgCtx = ( RestMessageContext )messageContext;
        IAnalyticsManager analyticsManager = msgCtx.getAnalyticsMgr();
        if(analyticsManager == null){
            analyticsManager = new BaseAnalyticsManager();
            msgCtx.setAnalyticsMgr(analyticsManager);
        }

        
        ServiceInvokeEvent sie = ServiceInvokeEventHolder.getCurrentServiceInvokeEvent();
        try {
            // Pushed before the call so that faults during it go to this endpoint. finally pops it
            // only if it is still the top entry, which leaves the stack as it was found.
            msgCtx.pushFaultHandler( endpoint );

            String url = getURL( messageContext, endpoint );
            messageContext.setTo( new EndpointReference( url ) );
            String nativeHttpMethod = RuntimeHttpUtils.getHttpMethod((RestMessageContext)messageContext, endpoint).toString();
            // A native call is one outside a participating API context. Only native calls get the
            // HTTP method and the request event recorded, and only they throw on error statuses in
            // processResponse.
            boolean isNativeServiceCall = !msgCtx.isParticipatingAPIContext();
            if (sie != null && isNativeServiceCall) {
                sie.setNativeHttpMethod(nativeHttpMethod);
            }
            if(isNativeServiceCall && analyticsManager != null && !msgCtx.isPreflightRequest()){
                analyticsManager.updateNativeRequestEvent(messageContext);
            }

            NativeServiceCaller caller = new NativeServiceCaller();
            NativeServiceResponse response = caller.invoke( msgCtx, endpoint );
            // Marks that the backend answered, so the catch block does not overwrite the response
            // time stamped below when processResponse throws.
            isSendComplete = true;
            if (analyticsManager != null && !msgCtx.isPreflightRequest() && sie != null) {
                sie.setResponseInMillis(new DateRange().now());
            }

            processResponse( response, msgCtx );
        } catch( Exception e ) { //NOSONAR
            if (!isSendComplete && analyticsManager != null && !msgCtx.isPreflightRequest() && sie != null) {
                sie.setResponseInMillis(new DateRange().now());
            }
            MGLog.error("exception: " + e);
            // The transport handler may set status code and message through setHttpStatus.
            // DowntimeDetector then picks 408 or 500 only if no status is set yet, so a backend
            // 404 thrown from processResponse keeps its 404.
            TransportExceptionHandler.handleException( ( RestMessageContext )messageContext, e, HttpCaller::setHttpStatus );
            msgCtx.setFaultResponse( true ); 
            DowntimeDetector.handleFault( msgCtx, e );
            throw new MicrogatewayRuntimeException(e);
        } finally {
            // Runs on success and failure alike, so each non-preflight call records a response
            // event and marks the context as a response.
            if(analyticsManager != null && !msgCtx.isPreflightRequest()){
                msgCtx.getAnalyticsMgr().updateNativeResponseEvent(messageContext);
            }
            msgCtx.setResponse( true );
            Stack<FaultHandler> faultStack = msgCtx.getFaultStack();
            if( faultStack != null && !faultStack.isEmpty() && faultStack.peek() == endpoint ) {
                faultStack.pop();
            }
        }
        return true;
    }

    /**
     * If processing the endpoint URL throws, the raw endpoint address is used unchanged.
     */
    private String getURL( MessageContext messageContext, BaseEndpoint endpoint ) {
        String url;
        try {
            url = RuntimeHttpUtils.getProcessedURL( messageContext, endpoint.getEndpoint( messageContext ) );
        } catch( Exception e ) { //NOSONAR
            // for now ignore failures in building the URL (in case it is not set as a property)
            url = endpoint.getEndpoint( messageContext );
        }
        MGLog.trace( "url: " + url );
        return url;
    }
    
    /**
     * Sets the http status code and message to the message context.
     * @param msgCtx the message context 
     * @param sStatusCode the status code
     * @param statusMessage the status message
     */
    private static void setHttpStatus( RestMessageContext msgCtx, String sStatusCode, String statusMessage ) {
        // Integer.parseInt throws NumberFormatException for a non-numeric code such as "abc".
        int statusCode = Integer.parseInt( sStatusCode );
        msgCtx.setProperty(HTTPConstants.MC_HTTP_STATUS_CODE, statusCode);
        msgCtx.setProperty(HTTPConstants.MC_HTTP_STATUS_MESSAGE, statusMessage);
    }

	/**
	 * Status and reason come straight from the backend. Headers are processed before the body
	 * because processBody reads Content-Encoding from the response headers that processHeaders
	 * fills.
	 */
	private void processResponse( NativeServiceResponse response, RestMessageContext msgCtx ) throws Exception {
		msgCtx.setProperty(HTTPConstants.MC_HTTP_STATUS_CODE, response.getStatusCode());
		msgCtx.setProperty(HTTPConstants.MC_HTTP_STATUS_MESSAGE, response.getReason());

		processHeaders( response, msgCtx );
        processBody( response, msgCtx );

		if( msgCtx.getProperty( HTTPConstants.MC_HTTP_STATUS_CODE ) != null ) {
		    int code = (Integer) msgCtx.getProperty( HTTPConstants.MC_HTTP_STATUS_CODE );
            // Example: a native call answered with 503 throws here, and send's catch turns it into
            // a fault that keeps status 503. In a participating API context the 503 is passed on
            // without an exception.
            if( code >= 400 && !msgCtx.isParticipatingAPIContext() ) {
                // we want to throw (and hence log) an exception only in native scenario
                throw new Exception(logRes.getLocalizedMessage("0104.0004", new Object[]{ code } ));
            }
		}
	}
	
	private void processHeaders( NativeServiceResponse response, RestMessageContext msgCtx ) {
        //setting headers into message context
        Map<String, String> headers = RuntimeHttpUtils.getResponseHeaders(msgCtx);
        // Backend headers overwrite same-named entries in the context's response header map,
        // except Content-Length, which is matched case-insensitively.
        Set<Map.Entry<String, String>> entrySet = response.getHeaders().entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String key = entry.getKey();
            String value = entry.getValue();
            // we should not overwrite content length of the payload generated by Microgateway 
            if(!"Content-Length".equalsIgnoreCase(key)) {
                headers.put(key, value);
            }
        }
        
        //set cookies
		List<String> cookies = response.getCookies();
		List<String> modifiedCookies = new ArrayList<>();
        // With no cookies the property is set to null rather than to an empty list. Otherwise each
        // Set-Cookie value gets its path adjusted by RuntimeHttpUtils.adjustCookiePath.
        if (cookies.isEmpty()) {
            msgCtx.setProperty("SET_COOKIES_HEADERS", null);
        } else {
            for (String cookie : cookies) {
                modifiedCookies.add(RuntimeHttpUtils.adjustCookiePath(msgCtx, cookie));

            }
            msgCtx.setProperty("SET_COOKIES_HEADERS", modifiedCookies);
        }
	}

	private void processBody( NativeServiceResponse response, RestMessageContext msgCtx ) throws Exception {
        // setting the response body
        ContentFactory contentFactory = new ContentFactory();
        // Content is built from the context's response content type and the raw backend payload.
        // The Content-Encoding header value, read with null as the default, is attached to it.
        IContent responseContent = contentFactory.createContent(msgCtx.getResponseContentType(), response.getPayload());
        String headerValue = RuntimeHttpUtils.getHeaderValue(RuntimeHttpUtils.getResponseHeaders(msgCtx), "Content-Encoding", null);
        responseContent.setEncoding(headerValue);
        msgCtx.setResponseContent(responseContent);
	}
}
