/*
 * Central metrics store holding one ApiMetrics per API name and version, overall request counters,
 * a copy of the server thread statistics with a high-water mark, and JVM thread values.
 * calculateApiResult routes each finished request to its ApiMetrics by the "name#version" key; a
 * request for an API never registered with setApi still raises the overall counters but is
 * otherwise not recorded. reset starts a new period for the per-API counters, JVM thread values
 * and totalHttpRequests.
 */
package com.zallador.microgateway.server.metrics;

import com.zallador.microgateway.server.ServerStatistics;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class MicrogatewayMetricsManager {
		
	public static final String BEAN_NAME = "metrics";
	
	private Map<String, ApiMetrics> apiMetricsMap = new HashMap<String, ApiMetrics>();
	private ServerStatistics serverStatistics;
	private AtomicInteger totalHttpRequestsSession = new AtomicInteger();
	private AtomicInteger totalHttpRequests = new AtomicInteger();
	private JVMThreadValues jvmThreadValues = new JVMThreadValues();
	
	public MicrogatewayMetricsManager() {
		this.serverStatistics = new ServerStatistics();
	}
	
	/**
	 * Registering a name and version again replaces the entry, losing its period counts and its
	 * totals.
	 */
	public void setApi(String apiName, String apiVersion) {
		String name = getApiMetricsName(apiName, apiVersion);
		ApiMetrics metrics = new ApiMetrics(apiName);
		apiMetricsMap.put(name, metrics);
	}
	
	public Collection<ApiMetrics> getAllApiMetrics() {
		return apiMetricsMap.values();
	}
	
	public int getApiCount() {
		return apiMetricsMap.size();
	}
	
	public int getTotalHttpRequestsSession() {
		return totalHttpRequestsSession.get();
	}
	
	public int getTotalHttpRequests() {
		return totalHttpRequests.get();
	}
	
	public int getServerConnections() {
		return serverStatistics.getThreads();
	}
	
	public int getMaxServerConnections() {
		return serverStatistics.getThreadsHighLimit();
	}
	
	public int getTotalMaxServerConnections() {
		return serverStatistics.getMaxThreads();
	}
	
	public JVMThreadValues getJVMThreadValues() {
		return jvmThreadValues;
	}
	
	public JVMMemoryValues getJVMMemoryValues() {
		return JVMMemoryValues.get();
	}
    
	public void calculateApiResult(String apiName, String apiVersion, ApiResult apiResult, long startRequestTime) {		
		
		totalHttpRequestsSession.incrementAndGet();
		totalHttpRequests.incrementAndGet();
		
		ApiMetrics metrics = apiMetricsMap.get(getApiMetricsName(apiName, apiVersion));
		if (metrics != null) {
			if (ApiResult.SUCCESS.equals(apiResult)) {
				metrics.addSuccessRequest();
				// Only successes record a response time; errors and policy violations are counted
				// without one.
				metrics.addRequestTime(startRequestTime);
			}
			else if (ApiResult.ERROR.equals(apiResult)) {
				metrics.addErrorRequest();
			} 
			else if (ApiResult.POLICY_VIOLATION.equals(apiResult)) {
				metrics.addPolicyViolationRequest();
			}
		}
	}
	
	public void calculateApiResult(String apiName, String apiVersion, ApiResult apiResult) {
		// Passing -1 as the start time makes ResponseTimes skip the sample, so a success counted
		// here adds no response time.
		calculateApiResult(apiName, apiVersion, apiResult, -1);
	}
	
	public void calculateServerStatistics(ServerStatistics currentServerStatistics) {
		serverStatistics.setThreads(currentServerStatistics.getThreads());
		serverStatistics.setMaxThreads(currentServerStatistics.getMaxThreads());
		// threadsHighLimit keeps the largest thread count seen, so readings of 8, 12 and 5 leave
		// it at 12, and reset does not clear it.
		if (currentServerStatistics.getThreads() > serverStatistics.getThreadsHighLimit()) {
			serverStatistics.setThreadsHighLimit(currentServerStatistics.getThreads());
		}			
	}
	
	public void calculateThreadStatistics() {
		jvmThreadValues.calculate();
	}
	
	public void reset() {
		// totalHttpRequestsSession is not cleared here, so it counts every request since the
		// manager was created.
		totalHttpRequests.set(0);
		jvmThreadValues.reset();
		for (ApiMetrics metric : getAllApiMetrics()) {
			metric.reset();
		}
	}
	
	/**
	 * For example "orders" and "v1" give "orders#v1"; a null version gives "orders#null" by string
	 * concatenation.
	 */
	public static String getApiMetricsName(String name, String version) {
		return name + "#" + version;
	}
}
