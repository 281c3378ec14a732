/*
 * Builds an Apache HttpClient request from a REST message context and its endpoint, sends it and
 * wraps the reply in a NativeServiceResponse. invoke asks obtainHttpRequest for a request with the
 * chosen method, URL, optional body, filtered headers and timeouts, then executes it with an
 * HttpContext taken from a per-thread map keyed by destination. The request is reset in a finally
 * block whatever the outcome. Failures are logged and rethrown to the caller rather than turned
 * into a response.
 */
package com.zallador.microgateway.server.http;

import com.zallador.apigateway.api.model.rest.MethodType;
import com.zallador.microgateway.logging.MGLog;
import com.zallador.microgateway.server.MicrogatewayRuntimeException;
import com.zallador.microgateway.server.util.HttpClientUtils;
import com.zallador.pg.config.endpoints.address.BaseEndpoint;
import com.zallador.pg.rest.RestMessageContext;
import com.zallador.pg.utils.RuntimeHttpUtils;

import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class NativeServiceCaller {

	/**
	 * Read once when the class loads, so later changes to the trace level do not affect the
	 * guarded trace calls in this class.
	 */
	private static final boolean traceEnabled = MGLog.isTraceEnabled();
	
	// use ThreadLocal-Map to hold HttpContext for each request destination (i.e. per scheme,
	// host and port) but only for the current worker thread
	private static ThreadLocal<Map<URI,HttpContext>> httpContextMap =
		      new ThreadLocal<Map<URI,HttpContext>>() {
		          // Runs on a thread's first get(), so each worker thread starts with its own
		          // empty map.
		          @Override protected Map<URI,HttpContext> initialValue() {
		              return new HashMap<>();
		          }
	};
	
	public NativeServiceResponse invoke(RestMessageContext msgCtx, BaseEndpoint endpoint) throws Exception {
		
		NativeServiceResponse result = null;
		HttpRequestBase httpRequest = null;
		try {
			
			// An unsupported method makes this throw a MicrogatewayRuntimeException, which the
			// outer catch logs and rethrows.
			httpRequest = obtainHttpRequest(msgCtx, endpoint);
			
			if (traceEnabled) {
				MGLog.trace("++++++++++ Native Service Request ++++++++++\n" + httpRequest + "\n" + 
						Arrays.toString(httpRequest.getAllHeaders()));
			}
			
			// A client is obtained for this request and closed when the block ends; the response
			// is closed first because its try is nested inside.
			try (CloseableHttpClient client = HttpClientUtils.getHttpClient(httpRequest)) {
				// The context is reused for every call from this thread to the same destination, so
				// state the client keeps in it carries over between those calls.
				try (CloseableHttpResponse httpResponse = client.execute(httpRequest, getLocalHttpContext(httpRequest))) {
					
					result = new NativeServiceResponse(httpResponse);
				}
				catch (Exception e) {
					MGLog.errorStackTrace("EXCEPTION", e);
					throw e;
				}
			}
			
		}
		catch (Exception e) {
			MGLog.errorStackTrace("EXCEPTION", e);
			throw e;
		}
		finally {
			if (httpRequest != null) {
				// Runs on success and failure alike; reset clears the request's internal state and
				// cancels any execution still pending on it.
				httpRequest.reset();
			}
		}

		if (traceEnabled) {
			MGLog.trace("++++++++++ Native Service Response ++++++++++\n" + result + "\n");
		}

		// Falls back to an empty NativeServiceResponse when no response object was built.
		return (result != null) ? result : new NativeServiceResponse();
	}
	
	// get from ThreadLocal-Map HttpContext for given HTTP request
	// (create new HttpContext if it does not exist yet)
	private HttpContext getLocalHttpContext(HttpRequestBase httpRequest) {
	
		// Each worker thread has its own map, so no locking is needed, but entries are never
		// removed and one is added for each distinct destination.
		Map<URI,HttpContext> map = httpContextMap.get();
		URI uri = httpRequest.getURI().resolve("/");
		HttpContext context = map.get(uri);
	    if (context == null) {
	    	context = new BasicHttpContext();
	        map.put(uri, context);
	        if (traceEnabled) MGLog.trace("["+Thread.currentThread().getName()+"] created new HttpContext for URI '"+uri+"'");
	    }
	    // each call takes its client's own cookie store, so no cookie of an earlier caller is sent
	    context.removeAttribute(HttpClientContext.COOKIE_STORE);
	    return context;
	}
	
	private HttpRequestBase obtainHttpRequest(RestMessageContext msgCtx, BaseEndpoint endpoint) {
		
		MethodType type = RuntimeHttpUtils.getHttpMethod(msgCtx, endpoint);
		
		String url;
		try
		{
			// If processing the URL throws, the exception is dropped and the unprocessed endpoint
			// URL is used instead.
			url = RuntimeHttpUtils.getProcessedURL(msgCtx, endpoint.getEndpoint(msgCtx));
		}
		catch (Exception e)
		{
			url = endpoint.getEndpoint(msgCtx);
		}
		
		if (traceEnabled) MGLog.trace("url: " + url);
		HttpRequestBase httpRequest = null;
		// Only POST, PUT and PATCH get a body, since only their classes implement
		// HttpEntityEnclosingRequest as addRequestBody needs.
		switch (type) {
			case GET: {
				httpRequest = new HttpGet(url);
				break;
			}
			case POST: {
				HttpPost httpPost = new HttpPost(url);
				addRequestBody(httpPost, msgCtx);
				httpRequest = httpPost;
				break;
			}
			case PUT: {
				HttpPut httpPut = new HttpPut(url);
				addRequestBody(httpPut, msgCtx);
				httpRequest = httpPut;
				break;
			}
			case PATCH: {
				HttpPatch httpPatch = new HttpPatch(url);
				addRequestBody(httpPatch, msgCtx);
				httpRequest = httpPatch;
				break;
			}
			case HEAD: {
				httpRequest = new HttpHead(url);
				break;
			}
			case DELETE: {
				httpRequest = new HttpDelete(url);
				break;
			}
			case OPTIONS: {
				httpRequest = new HttpOptions(url);
				break;
			}
			case TRACE: {
				httpRequest = new HttpTrace(url);
				break;
			}
			// Any method value with no case above is rejected here.
			default:
				throw new MicrogatewayRuntimeException("invalid HTTP method: " + type);
		}
		// Headers are added after the body is set; Content-Length is filtered out so the client
		// can derive it from that body.
		addRequestHeaders(httpRequest, msgCtx);
		
		considerConnectionTimeout(httpRequest, endpoint);
		
		return httpRequest;
	}
	
	private void considerConnectionTimeout(HttpRequestBase httpRequest, BaseEndpoint endpoint) {
		
		// The durations are cast to int and passed to RequestConfig, which reads them as
		// milliseconds; a value beyond Integer.MAX_VALUE wraps.
		int connectionTimeoutMsec = (int) endpoint.getConnectTimeoutDuration();
		int readTimeoutMsec = (int) endpoint.getReadTimeoutDuration();
		MGLog.trace("connection timeout: " + connectionTimeoutMsec + ", read timeout: " + readTimeoutMsec);
		// With both values at zero or below no config is set and the client's defaults apply; with
		// connect 5000 and read 0, both the connect and the connection-request timeout become 5000
		// and the socket timeout 0, which HttpClient treats as no limit.
		if (connectionTimeoutMsec > 0 || readTimeoutMsec > 0) {
			RequestConfig requestConfig = RequestConfig.custom()
					.setConnectionRequestTimeout(connectionTimeoutMsec)
					.setConnectTimeout(connectionTimeoutMsec)
					.setSocketTimeout(readTimeoutMsec).build();
		    httpRequest.setConfig(requestConfig);
		}

	}
	
	private void addRequestHeaders(HttpUriRequest httpRequest, RestMessageContext msgCtx) {
		
		// A null map adds no headers; addHeader appends, so each entry becomes its own header
		// line.
		Map<String, String> headers = RuntimeHttpUtils.getRequestHeaders(msgCtx);
		if (headers != null) {
			Set<Map.Entry<String, String>> entrySet = headers.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				String key = entry.getKey();
				String value = entry.getValue();
				
				if (isPermissibleRequestHeader(key)) {
					httpRequest.addHeader(key, value);
				}
			}
		}
	}
	
	private boolean isPermissibleRequestHeader(String key) {
		
		if (!RuntimeHttpUtils.isPermissibleRequestHeader(key))
			return false;
		
		// skip "Content-Length": HttpClient adds this header itself according to the actual request body
		// and fails if it is already present
		
		return (!"Content-Length".equalsIgnoreCase(key));
		
	}
	
	private void addRequestBody(HttpEntityEnclosingRequest httpRequest, RestMessageContext msgCtx) {
		
		// With no content object, or content that is null, the request is sent without an entity.
		if (msgCtx.getRequestContent() == null || msgCtx.getRequestContent().getContent() == null)
			return;
		
		// The content must be a byte array, or this cast throws ClassCastException.
		byte[] data = (byte[]) msgCtx.getRequestContent().getContent();
		httpRequest.setEntity(new ByteArrayEntity(data));
		
	}
	

}
