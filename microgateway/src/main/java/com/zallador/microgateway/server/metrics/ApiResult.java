/*
 * Outcomes under which the metrics manager counts a request.
 */
package com.zallador.microgateway.server.metrics;

public enum ApiResult {
	
	SUCCESS, ERROR, POLICY_VIOLATION;
}
