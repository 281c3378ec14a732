/*
 * Holds the outcome of one HttpRequests call: status, text payload and error message, with payload
 * and message defaulting to empty strings. Its predicates sort statuses: 200 and 201 count as
 * success, success or 401 as running, and 503 as not active. They also match the message prefixes
 * that HttpRequests gives exception results.
 */
package com.zallador.microgateway.server.http.requests;

import java.net.HttpURLConnection;

public class ResponseResult {

	private int status;
	private String payload = "";
	private String errorMessage = "";

	/**
	 * Package-private, so results are created only by code in this package.
	 */
	ResponseResult(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public boolean isSuccess() {
		return status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED;
	}

	public boolean isRunning() {
		// A 401 counts as running because the server answered, even though it rejected the
		// credentials.
		return isSuccess() || status == HttpURLConnection.HTTP_UNAUTHORIZED;
	}
	
	public boolean isNotActive() {
		return status == HttpURLConnection.HTTP_UNAVAILABLE;
	}

	public boolean isSslHandshakeException() {
		return status == HttpURLConnection.HTTP_INTERNAL_ERROR && getErrorMessage().startsWith("javax.net.ssl.SSLHandshakeException");
	}

	public String assembleErrorMessage() {
		if (isNotActive()) {
			// For 503 the stored text, such as "server is not active", is returned unchanged,
			// without the "Request failed" prefix.
			return getErrorMessage();
		}

		if (getErrorMessage().startsWith("org.apache.http.client.ClientProtocolException")) {
			return "Request failed with error: org.apache.http.client.ClientProtocolException. Signals an error in the HTTP protocol. Try to use -p for a HTTP port and -sp for a HTTPS port.";
		}

		return "Request failed with error: " + getErrorMessage();
	}

	@Override
	public String toString() {
		return "status " + status + ", errorMessage: " + errorMessage;
	}
	
}
