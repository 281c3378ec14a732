/*
 * Sends GET, DELETE or POST requests to one fixed URL with basic-auth credentials and a JSON
 * Accept header, and turns every outcome into a ResponseResult instead of throwing. Each call
 * builds a fresh client, executes the request and resets it afterwards. Successful statuses carry
 * the body as text; other statuses carry the reason phrase. Connection failures become a synthetic
 * 503 or 400, and any other exception a 500 whose message is the exception text.
 */
package com.zallador.microgateway.server.http.requests;

import com.zallador.microgateway.logging.MGLog;
import com.zallador.microgateway.server.util.Base64Encoding;
import com.zallador.microgateway.server.util.HttpClientUtils;
import com.zallador.microgateway.server.util.Strings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpRequests {

	public static final String CONTENT_TYPE_JSON = "application/json";

	/**
	 * URL and credentials are fixed for the instance and reused by every perform call.
	 */
	private String url;
	private String user;
	private String password;

	public HttpRequests(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public ResponseResult performGET() {
		HttpGet httpGet = new HttpGet(url);
		return execute(httpGet);
	}

	public ResponseResult performDELETE() {
		HttpDelete httpDelete = new HttpDelete(url);
		return execute(httpDelete);
	}

	public ResponseResult performPOST(String jsonPayload) {
		HttpPost httpPost = new HttpPost(url);
		// A null or empty payload sends the POST with no body.
		if (Strings.isNonEmpty(jsonPayload)) {
			// The body is encoded as UTF-8, and setContentType then replaces the Content-Type with
			// plain application/json.
			StringEntity inputEntity = new StringEntity(jsonPayload, "UTF-8");
			inputEntity.setContentType(CONTENT_TYPE_JSON);
			httpPost.setEntity(inputEntity);
		}

		return execute(httpPost);
	}

	private ResponseResult execute(HttpRequestBase request) {
		try {
			String[] authHeader = Base64Encoding.getBasicAuthenticationHeader(user, password);
			// The Authorization header is set only when the helper returns a name and a value;
			// otherwise the request goes out without credentials.
			if (authHeader.length == 2) {
				request.setHeader(authHeader[0], authHeader[1]);
			}
			
			request.setHeader("Accept", "application/json");

			try (CloseableHttpClient client = HttpClientUtils.getHttpClient(request);) {
				trace(request);

				try (CloseableHttpResponse httpResponse = client.execute(request)) {
					return getRequestResult(httpResponse);
				}
			} 
		} catch (HttpHostConnectException e) {
			return handleConnectionException(e);
		} catch (UnknownHostException e) {
			return handleConnectionException(e);
	    } catch (Exception e) {
			return handleException(e);
		} finally {
			if (request != null) {
				request.reset();
			}
		}
	}

	private ResponseResult getRequestResult(CloseableHttpResponse httpResponse) throws IOException {
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		ResponseResult result = new ResponseResult(statusCode);
		// The body is read only for 200, 201 and 204; other statuses keep an empty payload and
		// store the reason phrase as the error.
		if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_NO_CONTENT || statusCode == HttpURLConnection.HTTP_CREATED) {
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				// EntityUtils uses the charset from the response's Content-Type and falls back to
				// UTF-8 only when none is declared.
				String payload = EntityUtils.toString(entity, Charset.forName(StandardCharsets.UTF_8.toString()));
				result.setPayload(payload);
			}
		} else {
			result.setErrorMessage(httpResponse.getStatusLine().getReasonPhrase());
		}

		trace(result);

		return result;
	}

	private ResponseResult handleConnectionException(org.apache.http.conn.HttpHostConnectException e) {
		ResponseResult result;
		Throwable causedBy = e.getCause();
		// A refused connection ("Connection refused", on some platforms followed by ": connect") is
		// reported as 503 "server is not active"; any other connect failure is reported as 400.
		if (causedBy != null && causedBy.getMessage() != null && causedBy.getMessage().startsWith("Connection refused")) {
			result = new ResponseResult(HttpURLConnection.HTTP_UNAVAILABLE);
			result.setErrorMessage("server is not active");
		} else {
			result = new ResponseResult(HttpURLConnection.HTTP_BAD_REQUEST);
			result.setErrorMessage("server connection failed (" + url + ")");
		}
		trace(result);
		return result;
	}
	
	/**
	 * Mapped to 503 like a refused connection, so ResponseResult treats an unknown host as not
	 * active and shows this message as it is.
	 */
	private ResponseResult handleConnectionException(java.net.UnknownHostException e) {
		ResponseResult result = new ResponseResult(HttpURLConnection.HTTP_UNAVAILABLE);
		result.setErrorMessage("Unknown host: " + e.getMessage());
		trace(result);
		return result;
	}

	private ResponseResult handleException(Exception e) {
		ResponseResult result;
		result = new ResponseResult(HttpURLConnection.HTTP_INTERNAL_ERROR);
		// toString starts with the exception's class name, which is what ResponseResult's prefix
		// checks for SSL handshake and protocol errors rely on.
		result.setErrorMessage(e.toString());
		trace(result);
		return result;
	}

	private void trace(HttpRequestBase request) {
		// The user name is logged; the password field is not.
		trace("HTTP request: " + request + ", user: " + user);
		for (Header hdr : request.getAllHeaders()) {
			// never write credentials to the log
			String value = "Authorization".equalsIgnoreCase(hdr.getName()) ? "***" : hdr.getValue();
			trace("  " + hdr.getName() + ": " + value);
		}
	}

	private void trace(ResponseResult result) {
		trace("HTTP request result: " + result);
	}

	private void trace(String txt) {
		MGLog.trace(getClass(), txt);
	}

}
