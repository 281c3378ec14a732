/*
 * Turns each incoming HTTP request into a RestMessageContext using a shared factory that is built
 * lazily. It then finds the REST or OData service for the request path and runs that service's in-
 * and out-sequences on the context. While the request is processed, one fault handler from this
 * class sits on top of the context's fault stack. Any exception pops that handler, runs it, and
 * records error analytics and metrics. Whatever the outcome, a finally block copies status,
 * headers and body from the context into the servlet response, compressing or decompressing the
 * body as needed. CORS preflight requests leave the pipeline before resource validation, analytics
 * event creation and mediation.
 */
package com.zallador.microgateway.server;

import com.zallador.apigateway.api.model.ServiceType;
import com.zallador.apigateway.api.model.rest.MethodType;
import com.zallador.microgateway.server.metrics.ApiResult;
import com.zallador.microgateway.server.metrics.MicrogatewayMetricsFactory;
import com.zallador.microgateway.server.metrics.MicrogatewayMetricsManager;
import com.zallador.microgateway.server.util.Strings;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.config.IAnalyticsManager;
import com.zallador.pg.cors.CORSPreflightHandler;
import com.zallador.pg.dispatch.RestServiceFinder;
import com.zallador.pg.dispatch.ServiceFinderMatch;
import com.zallador.pg.exceptions.BasePolicyViolationException;
import com.zallador.pg.exceptions.IPolicyViolationException;
import com.zallador.pg.logging.LoggerState;
import com.zallador.pg.logging.LoggingContextSupplier;
import com.zallador.pg.logging.provider.ILogger;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.logging.provider.ILoggingResources;
import com.zallador.pg.mediators.PGHttpExceptionMediator;
import com.zallador.pg.mediators.PGMediatorFaultHandler;
import com.zallador.pg.mediators.utils.MessageContextRestReader;
import com.zallador.pg.mediators.utils.MessageContextRestWriter;
import com.zallador.pg.pgmen.BasePgMenHandlerHelper;
import com.zallador.pg.pgmen.ServiceInvokeEventHolder;
import com.zallador.pg.pgmen.axis2.ServiceInvokeEvent;
import com.zallador.pg.policy.IPolicySequence;
import com.zallador.pg.rest.RestMessageContext;
import com.zallador.pg.service.IApiRuntimeManager;
import com.zallador.pg.service.Service;
import com.zallador.pg.util.GZipUtil;
import com.zallador.pg.utils.RuntimeHttpUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.http.impl.EnglishReasonPhraseCatalog;
import org.apache.synapse.MessageContext;
import org.apache.synapse.mediators.base.SequenceMediator;
import org.eclipse.jetty.http.HttpHeader;

/**
 * The class has no per-request instance fields; all request state travels in the
 * RestMessageContext, and the message factory is the only state shared between requests.
 */
public class MicrogatewayHttpHandler extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final ILoggingResources LOG_RES = ConfigProvider.getInstance().getLoggingProvider().getLoggingResources(ILoggerProvider.LoggingFacility.MICROGATEWAY);
	private static final ILogger logger = LOG_RES.logger();
	/**
	 * Read once when the class loads, so changing the trace level later does not turn these trace
	 * lines on or off.
	 */
	private static final boolean isTraceEnabled = logger.isTraceEnabled();

	/**
	 * Stays null until the first request, then holds the one factory used by all requests.
	 */
	private static volatile MicrogatewayMessageFactory messageContextFactory = null;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			if (isTraceEnabled) {
				logger.traceString("MicrogatewayHttpHandler: start request (" + request.getRequestURL() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			process(request, response);

			if (isTraceEnabled) {
				logger.traceString("MicrogatewayHttpHandler: final response (" + request.getRequestURL() + "):\n" + response); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		} catch (Exception e) {
			logger.errorStackTrace("Exception in MicrogatewayHttpHandler.service()", e); //$NON-NLS-1$
			throw new ServletException(e);
		}
	}

	/**
	 * Returns true on every path except a failed preflight, where handleCORSPreFlight returns
	 * false; service() ignores the value. Even the early returns pass through the finally block,
	 * so the response is still written.
	 */
	protected boolean process(HttpServletRequest request, HttpServletResponse response) throws Exception {
		MicrogatewayMessageFactory factory = getMessageContextFactory();
		RestMessageContext context = null;

		try {
			// Created inside the try so that a failure here reaches setFaultStack with a null
			// context; the finally block then writes nothing to the response.
			context = factory.createInstance(request, response);

			// Request start time for the success metrics
			long requestStartTime = System.currentTimeMillis();
			logger.debugString(() -> "process() start");

			// Find service
			ServiceFinderMatch finderMatch = (ServiceFinderMatch) context.getProperty("client.request.url-parts");
			Service service = getService(finderMatch);

			// Create new fault handler
			PGMediatorFaultHandler faultHandler = createFaultHandler(service, context);
			if (!context.getFaultStack().isEmpty()) {
				context.getFaultStack().pop();
			}

			context.pushFaultHandler(faultHandler);

			// Validate host header before the service check
			RuntimeHttpUtils.validateHostHeader(context);

			// Check if service found
			checkServiceExists(service, context);

			// Set proxy name and authentication realm
			context.setProperty("proxy.name", service.getGatewayAPI().getApiName());
			context.setProperty("www.authenticate.realm", "Basic Realm = 'Microgateway Server'");

			logger.debugString(() -> "process(): " + service);

			logStartProcessing(service);

			context.setService(service);
			// Holds the MethodType the factory derived from the request method; names it does not
			// recognise arrive as CUSTOM.
			String incomingOperation = ((MethodType) context.getProperty("HTTP_METHOD_OBJECT")).toString();

			// CORS PreFlight request
			CORSPreflightHandler handler = new CORSPreflightHandler(service);
			// Preflight skips the invoke event, resource validation, the analytics request event
			// and mediation. The context is marked as preflight, so the finally block also skips
			// updateResponseEvent.
			if (handler.isPreflightRequest(incomingOperation)) {
				return handleCORSPreFlight(context, finderMatch, handler, incomingOperation);
			}

			// Valid SIE - Events
			String invokeId = BasePgMenHandlerHelper.getInvocationId();
			ServiceInvokeEvent sie = new ServiceInvokeEvent(service.getApiId(), service.getApiVersion(), invokeId);
			// Made current through the holder so that code reached later in this request can find
			// the event.
			ServiceInvokeEventHolder.setCurrentServiceInvokeEvent(sie);
			IAnalyticsManager analyticsManager = context.getAnalyticsMgr();
			// The request event is created in finally, so it is recorded even when resource
			// validation throws. An IOException from analytics is only printed and does not stop
			// the request.
			try {
				service.validateResource(context, finderMatch, incomingOperation);
			} finally {
				try {
					analyticsManager.createNewRequestEvent(context);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Recreate Fault handler if service specific fault sequence is defined.
			faultHandler = createFaultHandler(service, context);
			if (!context.getFaultStack().isEmpty()) {
				context.getFaultStack().pop();
			}
			context.pushFaultHandler(faultHandler);

			// Invalid SIE - Access control checks
			analyticsManager.checkForRejectionByPolicy(context);

			// Cross origin checks
			CORSPreflightHandler corsPreflightHandler = new CORSPreflightHandler(service);
			// A false result becomes an exception without a message, which the generic catch turns
			// into fault handling and error metrics.
			if (!corsPreflightHandler.handleCORSRequest(context)) {
				throw new Exception();
			}

			// Valid SIE - Mediation
			mediate(service, context);
			context.getAnalyticsMgr().updateResponseEvent(context);

			// Metrics
			calculateSuccessMetrics(service, requestStartTime);

		} catch (BasePolicyViolationException e) {
			logger.warnString("Exception during mediate(): " + e); //$NON-NLS-1$
			setFaultStack(context, e);
			return true;
		} catch (Exception e) {
			logger.errorStackTrace("Exception during mediate()", e); //$NON-NLS-1$
			setFaultStack(context, e);
			return true;

		} finally {
			// Runs on the preflight return, on both catch paths and on success, so whenever a
			// context exists the servlet response is filled from it.
			if (context != null) {
				if (!context.isPreflightRequest()) {
					context.getAnalyticsMgr().updateResponseEvent(context);
				}
				updateResponse(context, response);
			}
		}
		return true;
	}

	/**
	 * The top handler is popped before it runs, so it cannot run twice. The logging stage is set
	 * to response fault processing only while it runs, and error analytics, metrics and the CORS
	 * error headers follow.
	 */
	private void setFaultStack(RestMessageContext context, Exception e) {
		logger.error("0101.0018", new Object[] { e.getMessage() });

		LoggerState state = LoggingContextSupplier.getInstance().getStateForCurrentThread();
		if (state != null) {
			state.setStageKey("responseFaultProcessing");
		}

		// Run only the topmost fault handler, if any
		boolean faultHandler2Run;
		// A null fault stack counts as empty, so no handler runs.
		if (context != null && context.getFaultStack() != null)
			faultHandler2Run = !context.getFaultStack().isEmpty();
		else
			faultHandler2Run = false;

		if (faultHandler2Run)
			context.getFaultStack().pop().handleFault(context, e);

		if (state != null) {
			state.setStageKey(null);
		}

		// getService() is still null when the failure happened before setService, for example on a
		// 404, so calculateErrorMetrics records nothing in that case.
		if (context != null) {
			context.getAnalyticsMgr().updateErrorEvent(context, e);
			calculateErrorMetrics(context.getService(), e instanceof IPolicyViolationException);
		}

		new CORSPreflightHandler(context).setCORSResponseForError();
	}

	/**
	 * Builds the service's own fault mediators, when present, followed by PGHttpExceptionMediator.
	 * Without a service or a fault sequence, the sequence contains only that mediator.
	 */
	protected PGMediatorFaultHandler createFaultHandler(Service service, MessageContext ctx) {
		PGMediatorFaultHandler faultHandler;

		if (service != null && service.getFaultsequenceForCurrentInvoke(ctx) != null) {
			SequenceMediator faultSeq = new SequenceMediator();

			IPolicySequence faultSequence = service.getFaultsequenceForCurrentInvoke(ctx);
			if (faultSequence.getAsSynapseMediators() != null) {
				faultSeq.addAll(faultSequence.getAsSynapseMediators());
			}

			// Appended after any custom mediators, so it runs last in the fault sequence.
			faultSeq.addChild(new PGHttpExceptionMediator());

			faultHandler = new PGMediatorFaultHandler(faultSeq);
		} else {
			logger.debugString(() -> "createFaultHandler(): Adding Gateway fault handlers for the virtual service: " + RuntimeHttpUtils.getServiceNameWithVersion(service));
			SequenceMediator med = new SequenceMediator();
			med.addChild(new PGHttpExceptionMediator());

			faultHandler = new PGMediatorFaultHandler(med);
		}
		return faultHandler;
	}

	private Service getService(ServiceFinderMatch finderMatch) {
		// The runtime manager bean is looked up again on every request.
		IApiRuntimeManager runtimemanager = (IApiRuntimeManager) ConfigProvider.getInstance().getBeanProvider().getBean("runtimeServiceProvider");
		return locateService(runtimemanager, finderMatch);
	}

	private void checkServiceExists(Service service, MessageContext message) throws Exception {
		if (service == null) {
			throwException(message, HttpServletResponse.SC_NOT_FOUND, "Service not found: " + message.getProperty("TransportInURL")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * A null service key gives a null service, which checkServiceExists turns into a 404.
	 */
	private Service locateService(IApiRuntimeManager runtimemanager, ServiceFinderMatch finderMatch) {
		String serviceKey = finderMatch.getServiceKey();
		logger.debugString(() -> "locateService(): serviceKey : " + serviceKey); //$NON-NLS-1$

		// Try to find the service if the serviceKey exists
		if (serviceKey == null) {
			return null;
		}

		// REST is tried first, so a key registered under both types resolves to the REST service.
		Service service = runtimemanager.getService(serviceKey, ServiceType.REST);

		if (service == null) {
			service = runtimemanager.getService(serviceKey, ServiceType.ODATA);
		}

		String serviceName = service == null ? "null" : service.getApiName();
		logger.debugString(() -> "locateService(): service : " + serviceName); //$NON-NLS-1$

		return service;
	}

	private void throwException(MessageContext message, int statusCode, String errorMessage) throws Exception {
		// The exception carries only the text; the status is kept here so that getStatusCode later
		// writes, for example, 404 instead of 200.
		message.setProperty(HTTPConstants.MC_HTTP_STATUS_CODE, statusCode);
		throw new Exception(errorMessage);
	}

	/**
	 * Runs the in-sequence, copies any mashup result into the context, then runs the out-sequence.
	 * When the in-sequence returns false, the out-sequence is skipped; a false from either one
	 * becomes an exception.
	 */
	private void mediate(Service service, MessageContext context) throws Exception {
		boolean success = service.getInsequenceForCurrentInvoke(context).mediate(context);
		if (success) {
			handleMashupResponse(context);
			success = service.getOutsequenceForCurrentInvoke(context).mediate(context);
		}
		if (!success) {
			throw new Exception();
		}
	}

	private void calculateSuccessMetrics(Service service, long requestStartTime) {
		MicrogatewayMetricsManager mgr = MicrogatewayMetricsFactory.getInstance();
		// The success variant passes the start time, from which the duration can be derived; the
		// error variant passes none.
		mgr.calculateApiResult(service.getApiName(), service.getApiVersion(), ApiResult.SUCCESS, requestStartTime);
		logEndProcessing(service, "success");
	}

	private void calculateErrorMetrics(Service service, boolean policyViolation) {
		if (service != null) {
			MicrogatewayMetricsManager mgr = MicrogatewayMetricsFactory.getInstance();
			mgr.calculateApiResult(service.getApiName(), service.getApiVersion(), policyViolation ? ApiResult.POLICY_VIOLATION : ApiResult.ERROR);
			logEndProcessing(service, "error");
		}
	}

	/**
	 * Uses the last entry in the map's iteration order as the final response, copying its headers,
	 * its status and, unless the response was already written, its payload. An empty map makes
	 * get(-1) throw, and mediate's caller then treats that as a failure.
	 */
	private void handleMashupResponse(MessageContext context) throws Exception {
		Object responseProperty = context.getProperty("mashup.response.variables");
		Object responseWritten = context.getProperty("mashup_response_written");
		if (responseProperty != null) {
			Map<String, RestMessageContext> map = (Map<String, RestMessageContext>) responseProperty;

			// Select last invoke response for final response
			List<Map.Entry<String, RestMessageContext>> entryList = new ArrayList<Map.Entry<String, RestMessageContext>>(map.entrySet());
			Entry<String, RestMessageContext> lastMessageContext = entryList.get(entryList.size() - 1);
			RestMessageContext lastInvoke = lastMessageContext.getValue();

			MessageContextRestReader restReader = new MessageContextRestReader("responseProcessing", lastInvoke);
			MessageContextRestWriter restWriter = new MessageContextRestWriter("responseProcessing", context);
			restWriter.writeHeaders(restReader.getHeaders());
			// When the payload was already written, headers and status are still copied from the
			// last invoke.
			if (responseWritten == null) {
				restWriter.writePayload(restReader.getPayload());
			}
			restWriter.writeStatus(restReader.getStatusCode(), restReader.getStatusMessage());
		}
	}

	/**
	 * Status and headers are set before the body, because writeBody adds Content-Encoding and
	 * Content-Length and then writes to the output stream, which commits the response.
	 */
	private void updateResponse(RestMessageContext message, HttpServletResponse response) throws Exception {
		logger.debugString(() -> "updateResponse():  prop_status_code = " + message.getProperty(HTTPConstants.MC_HTTP_STATUS_CODE) + ", prop_status_message: " + message.getProperty(HTTPConstants.MC_HTTP_STATUS_MESSAGE));
		writeHttpResponseCodeAndStatusMessage(message, response);
		writeHttpHeaders(message, response);
		writeHttpBody(message, response);
	}

	/**
	 * getStatusCode is called first because it can store a status message that is read just below.
	 * An explicit message wins; otherwise the English reason phrase is used, and if the catalog
	 * has none, only the code is set.
	 */
	private void writeHttpResponseCodeAndStatusMessage(RestMessageContext message, HttpServletResponse response) throws Exception {
		int statusCode = getStatusCode(message);

		Object mcHTTPStatusMessage = message.getProperty(HTTPConstants.MC_HTTP_STATUS_MESSAGE);
		String statusMessage;

		if (mcHTTPStatusMessage == null) {
			statusMessage = getStatusText(statusCode);
		} else {
			statusMessage = (String) mcHTTPStatusMessage;
		}

		if (statusMessage != null) {
			response.setStatus(statusCode, statusMessage);
		} else {
			response.setStatus(statusCode);
		}
	}

	/**
	 * Starts from the stored code, or 200 if none is stored. The context's return code replaces it
	 * only when the stored code is below 400. For example, with nothing stored and a return code
	 * of 502, the result is 502 and the message becomes "Bad Gateway". With 404 stored, the return
	 * code is ignored.
	 */
	private int getStatusCode(RestMessageContext message) {
		int value = HttpURLConnection.HTTP_OK;
		if (message.getProperty(HTTPConstants.MC_HTTP_STATUS_CODE) != null) {
			value = (int) message.getProperty(HTTPConstants.MC_HTTP_STATUS_CODE);
		}
		int statusCode = message.getHttpReturnCode();

		if (value < HttpURLConnection.HTTP_BAD_REQUEST) // below 400
			if (statusCode != HttpURLConnection.HTTP_OK) {
				message.setProperty(HTTPConstants.MC_HTTP_STATUS_MESSAGE, getStatusText(statusCode));
				value = statusCode;
			}

		return value;
	}

	@SuppressWarnings("unchecked")
	private void writeHttpHeaders(MessageContext message, HttpServletResponse response) {
		// get headers
		Map<String, String> httpHeaders = (Map<String, String>) message.getProperty("RESPONSE_TRANSPORT_HEADERS");

		// The empty map is stored back so that later readers of the property see the same map.
		if (httpHeaders == null) {
			httpHeaders = new HashMap<String, String>();
			message.setProperty("RESPONSE_TRANSPORT_HEADERS", httpHeaders);
		}

		// remove the Connection, Server, Date and Content-Length headers before writing the response
		RuntimeHttpUtils.removeHeader(httpHeaders, HttpHeader.CONNECTION.asString());
		RuntimeHttpUtils.removeHeader(httpHeaders, HttpHeader.SERVER.asString());
		RuntimeHttpUtils.removeHeader(httpHeaders, HttpHeader.DATE.asString());
		// Content-Length is dropped here because writeBody sets it again from the final, possibly
		// compressed, body.
		RuntimeHttpUtils.removeHeader(httpHeaders, HttpHeader.CONTENT_LENGTH.asString());

		// write the remaining
		for (Entry<String, String> pair : httpHeaders.entrySet()) {
			response.setHeader(pair.getKey(), pair.getValue());
		}
		// get set-cookie headers
		List<String> setCookieList = (List<String>) message.getProperty("SET_COOKIES_HEADERS");
		// Cookies are added with addHeader so that several Set-Cookie values survive, whereas the
		// map above holds one value per name.
		if (setCookieList != null) {
			Iterator<String> iterator = setCookieList.iterator();
			while (iterator.hasNext()) {
				response.addHeader(HttpHeader.SET_COOKIE.asString(), iterator.next());
			}
		}
	}

	/**
	 * Returns null for codes the catalog does not know.
	 */
	private static String getStatusText(int statusCode) {
		return EnglishReasonPhraseCatalog.INSTANCE.getReason(statusCode, Locale.US);
	}

	/**
	 * Exception text takes priority over response content. An empty or missing body writes nothing
	 * and sets no Content-Length. An IOException while writing becomes a 500 via sendError.
	 */
	private void writeHttpBody(RestMessageContext message, HttpServletResponse response) throws IOException {
		byte[] body = null;

		String text = ((String) message.getProperty("exception.message.text"));
		if (text != null) {
			body = text.getBytes(StandardCharsets.UTF_8);
		} else if (message.getResponseContent() != null && message.getResponseContent().getContent() != null) {
			body = (byte[]) message.getResponseContent().getContent();
		}

		try {
			if (body != null && body.length > 0) {
				writeBody(message, response, body);
			}
		} catch (IOException ex) {
			logger.error("0101.0017", new Object[] { ex.getLocalizedMessage(), ex.getLocalizedMessage() });
			response.sendError(HttpURLConnection.HTTP_INTERNAL_ERROR, ex.getLocalizedMessage());
		}
	}

	private void writeBody(MessageContext message, HttpServletResponse response, byte[] body) throws IOException {
		Map<String, String> responseHttpHeaders = RuntimeHttpUtils.getResponseHeaders(message);
		// Content-Length is computed after gzip or gunzip so that it matches the bytes actually
		// sent; chunked responses get no length.
		if (gzipResponse(message, responseHttpHeaders)) {
			body = GZipUtil.gzip(body);
			response.setHeader(HttpHeader.CONTENT_ENCODING.asString(), "gzip");
		} else if (gunzipResponse(message, responseHttpHeaders)) {
			body = GZipUtil.gunzip(body);
			// Clears the gzip Content-Encoding that writeHttpHeaders copied earlier, since the
			// body is now decompressed.
			response.setHeader(HttpHeader.CONTENT_ENCODING.asString(), null);
		}

		if (!RuntimeHttpUtils.isChunkedResponse(message)) {
			int length = body.length;
			response.setHeader(HttpHeader.CONTENT_LENGTH.asString(), Integer.toString(length));
		}
		response.getOutputStream().write(body);
	}

	private boolean gzipResponse(MessageContext message, Map<String, String> responseHttpHeaders) {
		String acceptEncoding = determineIncomingHeaderValue(message, HttpHeader.ACCEPT_ENCODING.asString());
		String contentEncoding = RuntimeHttpUtils.getHeaderValue(responseHttpHeaders, HttpHeader.CONTENT_ENCODING.asString(), "");

		// For example, Accept-Encoding "gzip, deflate" with no response Content-Encoding
		// compresses the body. The match is a case-sensitive substring test, and a body that is
		// already encoded is left unchanged.
		return acceptEncoding.contains("gzip") && Strings.isEmpty(contentEncoding);
	}

	private boolean gunzipResponse(MessageContext message, Map<String, String> responseHttpHeaders) {
		String acceptEncoding = determineIncomingHeaderValue(message, HttpHeader.ACCEPT_ENCODING.asString());
		String contentEncoding = RuntimeHttpUtils.getHeaderValue(responseHttpHeaders, HttpHeader.CONTENT_ENCODING.asString(), "");

		// Decompresses only when the client sent no Accept-Encoding at all; if the client accepts
		// gzip and the body is already gzip, it passes through unchanged.
		return Strings.isEmpty(acceptEncoding) && contentEncoding.contains("gzip");
	}

	/**
	 * In transparent mode the preflight is forwarded to the native service; otherwise the gateway
	 * builds the CORS response itself. Exceptions here are logged and return false without running
	 * any fault handler.
	 */
	private boolean handleCORSPreFlight(RestMessageContext context, ServiceFinderMatch finderMatch, CORSPreflightHandler handler, String incomingOperation) {
		try {
			context.setPreflightRequest(true);
			handler.validateResourcePath(context, finderMatch);
			if (handler.isTransparentCORSRequest(context)) {
				logger.debugString(() -> "CORS executing in transparent mode");
				handler.sendPreflightRequestToNative(context);
			} else {
				handler.setCORSResponse(context);
			}
			return true;
		} catch (Exception ex) {
			logger.errorStackTrace("Exception while processing preflight request ", ex);
			return false;
		}
	}

	private String determineIncomingHeaderValue(MessageContext synCtx, String headerName) {
		Map<String, String> httpHeaders = (Map<String, String>) synCtx.getProperty("incoming.transport.headers");
		// The empty default means the gzip checks never see null. The map holds only the last
		// value of a repeated header, because the factory puts each value under the same key.
		return RuntimeHttpUtils.getHeaderValue(httpHeaders, headerName, "");
	}

	private void initializeMessageContextFactory() {
		MicrogatewayMessageFactory factory = new MicrogatewayMessageFactory();
		// The service finder is fetched once and kept for the life of the shared factory.
		RestServiceFinder serviceFinder = (RestServiceFinder) ConfigProvider.getInstance().getBeanProvider().getBean("restServiceFinder");
		factory.setServiceFinder(serviceFinder);
		messageContextFactory = factory;
	}

	/**
	 * This is a lazy, double-checked initialisation of the shared factory. The field is
	 * volatile and is set only once the factory has its service finder.
	 */
	private MicrogatewayMessageFactory getMessageContextFactory() {
		if (messageContextFactory == null) {
			synchronized (MicrogatewayHttpHandler.class) {
				if (messageContextFactory == null) {
					initializeMessageContextFactory();
				}
			}
		}
		return messageContextFactory;
	}

	private void logStartProcessing(Service service) {
		logger.info("Start processing service \"" + service.getApiName() + "\"");
	}

	/**
	 * The status word is "success" or "error", as passed by the two metrics methods.
	 */
	private void logEndProcessing(Service service, String status) {
		logger.info("End processing service \"" + service.getApiName() + "\" with " + status);
	}
}
