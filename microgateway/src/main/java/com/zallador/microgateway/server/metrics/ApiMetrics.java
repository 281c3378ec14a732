/*
 * Counts requests for one API by outcome (success, error, policy violation) and tracks response
 * times for successes. Each outcome has two AtomicInteger counters: a period counter cleared by
 * reset and a total that only grows, so concurrent increments are not lost. Response times are
 * kept in ResponseTimes, whose methods synchronize on that instance, and reset replaces it with a
 * fresh one, so minimum, maximum and average cover the current period only.
 */
package com.zallador.microgateway.server.metrics;

import java.util.concurrent.atomic.AtomicInteger;

public class ApiMetrics {

	private String apiName;
	private AtomicInteger successRequests;
	private AtomicInteger errorRequests;
	private AtomicInteger policyViolationRequests;	
	private ResponseTimes responseTimes = new ResponseTimes();
	
	// Totals, not cleared by reset()
	private AtomicInteger successRequestsTotal;
	private AtomicInteger errorRequestsTotal;
	private AtomicInteger policyViolationRequestsTotal;
	
	public ApiMetrics(String apiName) {
		this.apiName = apiName;
		successRequests = new AtomicInteger();
		errorRequests = new AtomicInteger();
		policyViolationRequests = new AtomicInteger();
		
		successRequestsTotal = new AtomicInteger();
		errorRequestsTotal = new AtomicInteger();
		policyViolationRequestsTotal = new AtomicInteger();		
	}
	
	public String getApiName() {
		return apiName;
	}
	
	public void addSuccessRequest() {
		successRequests.incrementAndGet();
		successRequestsTotal.incrementAndGet();
	}
	
	public void addErrorRequest() {
		errorRequests.incrementAndGet();
		errorRequestsTotal.incrementAndGet();
	}
	
	public void addPolicyViolationRequest() {
		policyViolationRequests.incrementAndGet();
		policyViolationRequestsTotal.incrementAndGet();
	}
	
	/**
	 * The argument is a System.currentTimeMillis start timestamp; a negative value records
	 * nothing.
	 */
	public void addRequestTime(long startRequestTime) {
		responseTimes.addRequest(startRequestTime);
	}
	
	public int getSuccessRequests() {
		return successRequests.get();
	}
	
	public int getErrorRequests() {
		return errorRequests.get();
	}
	
	public int getPolicyViolationRequests() {
		return policyViolationRequests.get();
	}
	
	/**
	 * For example 5 successes, 2 errors and 1 policy violation give 8 requests and 3 faults.
	 */
	public int getAllRequests() {
		return getSuccessRequests() + getErrorRequests() + getPolicyViolationRequests();
	}
	
	public int getAllFaultRequests() {
		return getErrorRequests() + getPolicyViolationRequests();
	}	
	
	public long getMinimumResponseTime() {
		return responseTimes.getMin();
	}
	
	public long getMaximumResponseTime() {
		return responseTimes.getMax();
	}
	
	public long getAverageResponseTime() {
		return responseTimes.getAvg();
	}
		
	public void reset() {
		successRequests.set(0);
		errorRequests.set(0);
		policyViolationRequests.set(0);			
		// Replacing the holder drops all time samples; no response-time totals survive a reset.
		responseTimes = new ResponseTimes();
	}
	
	public int getSuccessRequestsTotal() {
		return successRequestsTotal.get();
	}
	
	public int getErrorRequestsTotal() {
		return errorRequestsTotal.get();
	}
	
	public int getPolicyViolationRequestsTotal() {
		return policyViolationRequestsTotal.get();
	}
	
	public int getAllRequestsTotal() {
		return getSuccessRequestsTotal() + getErrorRequestsTotal() + getPolicyViolationRequestsTotal();
	}
	
	public int getAllFaultRequestsTotal() {
		return getErrorRequestsTotal() + getPolicyViolationRequestsTotal();
	}
	
	/**
	 * min starts at -1 to mark "no sample yet", so the first sample always sets it and getMin
	 * reports 0 until then.
	 */
	private static class ResponseTimes {

		private int cnt = 0;
		private long accumulated = 0L;
		private long min =  -1L;
		private long max = 0L;
		
		public ResponseTimes() {}
		
		public synchronized void addRequest(long startRequestTime) {
			
			if (startRequestTime >= 0) {
				// Start 1000 and now 1250 give 250 ms, setting cnt 1, min and max 250; a later 150
				// ms sample makes min 150 and the average 400/2 = 200.
				long elapsedTime = System.currentTimeMillis()-startRequestTime;				
				
				cnt++;
				accumulated += elapsedTime;
				if (min < 0 || elapsedTime < min) {
					min = elapsedTime;
				}
				if (elapsedTime > max) {
					max = elapsedTime;
				}
			}
		}		
		
		public synchronized long getMin() {
			return min >= 0 ? min : 0;
		}
		
		public synchronized long getMax() {
			return max;
		}
		
		public synchronized long getAvg() {
			// Integer division truncates, so 401 ms over 2 samples averages 200.
			return cnt > 0 ? accumulated/cnt : 0;
		}
	}
}
