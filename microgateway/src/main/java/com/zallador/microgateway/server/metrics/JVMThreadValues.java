package com.zallador.microgateway.server.metrics;

import java.lang.management.ManagementFactory;

/**
 * Number of live JVM threads and its highest value since the last metrics poll. The watcher
 * samples it every 200 ms, the metrics handler reads and resets it.
 */
public class JVMThreadValues {

	private int threadCount;
	private int maxThreadCount;

	/**
	 * Between resets the maximum only rises.
	 */
	public synchronized void calculate() {
		threadCount = ManagementFactory.getThreadMXBean().getThreadCount();
		if (threadCount > maxThreadCount) {
			maxThreadCount = threadCount;
		}
	}

	/**
	 * Starts a new poll period: the maximum falls back to the current count.
	 */
	public synchronized void reset() {
		// Uses the count from the last calculate(), not a fresh reading; both values are 0 before
		// the first call.
		maxThreadCount = threadCount;
	}

	public synchronized int getThreadCount() {
		return threadCount;
	}

	public synchronized int getMaxThreadCount() {
		return maxThreadCount;
	}
}
