package com.zallador.microgateway.server;

import com.google.common.base.Strings;
import com.zallador.apigateway.api.content.type.IContent;
import com.zallador.apigateway.api.model.rest.MethodType;
import com.zallador.apigateway.runtime.provider.content.type.factory.ContentFactory;
import com.zallador.pg.dispatch.RestServiceFinder;
import com.zallador.pg.dispatch.ServiceFinderMatch;
import com.zallador.pg.pgmen.BaseAnalyticsManager;
import com.zallador.pg.rest.RestMessageContext;

import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis2.transport.http.HTTPConstants;
import org.eclipse.jetty.http.HttpHeader;

public class MicrogatewayMessageFactory {

	protected RestServiceFinder serviceFinder;

	/**
	 * Create a new RestMessageContext using the given HttpServletRequest and the HTTP response
	 * 
	 * @param request
	 * @param response
	 * @return the RestMessageContext
	 * @throws Exception
	 */
	public RestMessageContext createInstance(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// This builds the context with the full request URL, including the query, and records it
		// under TransportInURL for error messages.
		RestMessageContext msgCtx = new RestMessageContext();
		String requestUrlString = request.getRequestURL().toString();
		if (request.getQueryString() != null) {
			requestUrlString += "?" + request.getQueryString();
		}

		URL requestUrl = new URL(requestUrlString);

		ServiceFinderMatch match = findServiceFinderMatch(requestUrl);
		msgCtx.setProperty("client.request.url-parts", match);
		msgCtx.setTracingState(0);
		msgCtx.setDoingGET(true);
		msgCtx.setFaultResponse(false);
		msgCtx.setMessageID("");
		MethodType httpMethod = getHttpMethod(request);
		msgCtx.setProperty("HTTP_METHOD_OBJECT", httpMethod);
		msgCtx.setProtocol(requestUrl.getProtocol());
		msgCtx.setProperty("TransportInURL", requestUrlString);

		String contentType = request.getContentType();
		msgCtx.setProperty("ContentType", contentType);

		int contentLength = request.getContentLength();
		ServletInputStream inputStream = null;
		ServletInputStream stream = request.getInputStream();
		// The body stream is used for a chunked request or one with a positive Content-Length.
		// Other requests carry no body and get content with a null stream.
		if ((isChunked(request) || contentLength > 0) && stream != null) {
			inputStream = stream;
		}

		ContentFactory contentFactory = new ContentFactory();
		IContent requestContent = contentFactory.createContent(contentType, inputStream);
		String contentEncoding = request.getHeader(HttpHeader.CONTENT_ENCODING.asString());
		requestContent.setEncoding(contentEncoding);
		msgCtx.setRequestContent(requestContent);

		msgCtx.setProperty("TRANSPORT_HEADERS", getHeaderMap(request));
		// Two separate header maps are stored: TRANSPORT_HEADERS can be changed by mediation,
		// while the incoming copy is read-only and is what the gzip decisions read.
		msgCtx.setProperty("incoming.transport.headers", Collections.unmodifiableMap(getHeaderMap(request)));
		msgCtx.setProperty("REMOTE_ADDR", request.getRemoteHost());

		msgCtx.setProperty("protocol", requestUrl.getProtocol().toLowerCase());
		msgCtx.setProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST, request);

		// Any Set-Cookie header already set on the servlet response is cleared, so only cookies
		// from SET_COOKIES_HEADERS are sent.
		response.setHeader(HttpHeader.SET_COOKIE.asString(), null);
		msgCtx.setHttpResponse(response);
		msgCtx.setResponseSetter(((key, value) -> {
			// No-op response setter
		}));

		msgCtx.setAnalyticsMgr(new BaseAnalyticsManager());
		return msgCtx;
	}

	/**
	 * Check if the request uses chunked transfer encoding.
	 * 
	 * @param request
	 *            the HttpServletRequest
	 * @return true if request is chunked, else false
	 */
	private static boolean isChunked(HttpServletRequest request) {
		String transferEncoding = request.getHeader(HttpHeader.TRANSFER_ENCODING.asString());
		return "chunked".equalsIgnoreCase(transferEncoding);
	}

	/**
	 * Returns the MethodType of the provided request based on the supported HTTP methods, otherwise CUSTOM
	 * 
	 * @param request
	 *            the HttpServletRequest
	 * @return the appropriate MethodType
	 */
	private static MethodType getHttpMethod(HttpServletRequest request) {
		String method = request.getMethod();
		try {
			// Enum lookup is case-sensitive, so a lowercase or unknown method maps to CUSTOM.
			return MethodType.valueOf(method);
		} catch (IllegalArgumentException e) {
			return MethodType.CUSTOM;
		}
	}

	/**
	 * Creates a ServiceFinderMatch (also known as client-url parts) based on the URL path and query of the provided url.
	 * 
	 * @param requestUrl
	 *            the request url
	 * @return the service finder match found based on the request uri
	 */
	private ServiceFinderMatch findServiceFinderMatch(URL requestUrl) {
		String requestUrlPath = requestUrl.getPath();

		String requestUrlQuery = requestUrl.getQuery();
		// The finder sees the path plus the query, for example "/api/x?a=1".
		if (!Strings.isNullOrEmpty(requestUrlQuery)) {
			requestUrlPath += "?" + requestUrlQuery;
		}

		RestServiceFinder finder = getServiceFinder();
		@SuppressWarnings("deprecation")
		ServiceFinderMatch finderMatch = finder.findServiceFromURL(requestUrlPath);

		return finderMatch;
	}

	public RestServiceFinder getServiceFinder() {
		return serviceFinder;
	}

	public void setServiceFinder(RestServiceFinder serviceFinder) {
		this.serviceFinder = serviceFinder;
	}

	/**
	 * Get the map of headers in request packaged, header name mapped to header value, into a java.util.Map
	 * 
	 * @param request
	 *            the HttpServletRequest
	 * @return a java.util.Map containing HTTP headers as name-value pairs.
	 */
	private static Map<String, String> getHeaderMap(HttpServletRequest request) {
		Map<String, String> headerMap = new HashMap<String, String>();

		Enumeration<String> headerNames = request.getHeaderNames();
		while (headerNames.hasMoreElements()) {
			String headerName = headerNames.nextElement();

			Enumeration<String> headerValues = request.getHeaders(headerName);
			// Only the last value of a repeated header is kept, because each put overwrites the
			// previous one.
			while (headerValues.hasMoreElements()) {
				String headerValue = headerValues.nextElement();
				headerMap.put(headerName, headerValue);
			}
		}

		return headerMap;
	}
}
