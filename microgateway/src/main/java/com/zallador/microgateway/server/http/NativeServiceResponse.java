package com.zallador.microgateway.server.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Copy of a native service's HTTP response, read in full while the response is still open, so it
 * can be used after the response and its connection are closed.
 */
public class NativeServiceResponse {

	private static final String SET_COOKIE = "Set-Cookie";

	private int statusCode;
	private String reason;
	private Map<String, String> headers = new LinkedHashMap<>();
	private List<String> cookies = new ArrayList<>();
	private byte[] payload = new byte[0];

	/**
	 * The empty response: status 0, no headers, no cookies, no body.
	 */
	public NativeServiceResponse() {
	}

	/**
	 * Set-Cookie headers go to the cookies, one entry each; other headers that occur more than
	 * once are joined with ", ". A response without a body gives an empty one.
	 */
	public NativeServiceResponse(CloseableHttpResponse response) throws IOException {
		statusCode = response.getStatusLine().getStatusCode();
		reason = response.getStatusLine().getReasonPhrase();
		for (Header header : response.getAllHeaders()) {
			if (SET_COOKIE.equalsIgnoreCase(header.getName())) {
				cookies.add(header.getValue());
			} else {
				// Names are matched case-sensitively, so "Vary" and "vary" stay two entries; two
				// "Vary" headers "Accept" and "Origin" become "Accept, Origin", in arrival order.
				headers.merge(header.getName(), header.getValue(), (first, next) -> first + ", " + next);
			}
		}
		HttpEntity entity = response.getEntity();
		// EntityUtils reads the stream to the end and gives null when the entity has no content,
		// which keeps the empty default payload.
		byte[] body = entity == null ? null : EntityUtils.toByteArray(entity);
		if (body != null) {
			payload = body;
		}
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getReason() {
		return reason;
	}

	/**
	 * Returns the live map, so changes made by a caller alter this response.
	 */
	public Map<String, String> getHeaders() {
		return headers;
	}

	/**
	 * The Set-Cookie values; never null.
	 */
	public List<String> getCookies() {
		return cookies;
	}

	/**
	 * A new stream over the body on every call.
	 */
	public InputStream getPayload() {
		return new ByteArrayInputStream(payload);
	}

	@Override
	public String toString() {
		return "status: " + statusCode + " " + reason + "\nheaders: " + headers + "\ncookies: " + cookies
				+ "\npayload: " + payload.length + " bytes";
	}
}
