package com.zallador.microgateway.server.metrics;

/**
 * Snapshot of the JVM's heap in MB, taken from Runtime.
 */
public class JVMMemoryValues {

	/**
	 * Divisions by this round down, so 1.5 MB shows as 1.
	 */
	private static final long MB = 1024L * 1024L;

	private final long maxMemory;
	private final long totalMemory;
	private final long freeMemory;

	private JVMMemoryValues(long maxMemory, long totalMemory, long freeMemory) {
		this.maxMemory = maxMemory;
		this.totalMemory = totalMemory;
		this.freeMemory = freeMemory;
	}

	/**
	 * Takes a new snapshot on every call.
	 */
	public static JVMMemoryValues get() {
		Runtime runtime = Runtime.getRuntime();
		return new JVMMemoryValues(runtime.maxMemory(), runtime.totalMemory(), runtime.freeMemory());
	}

	public long getMaxMemoryMB() {
		return maxMemory / MB;
	}

	public long getTotalMemoryMB() {
		return totalMemory / MB;
	}

	public long getFreeMemoryMB() {
		return freeMemory / MB;
	}

	/**
	 * Total less free, rounded down in MB after the subtraction.
	 */
	public long getUsedMemoryMB() {
		// With total 3.5 MB and free 1.6 MB this gives 1, not 3 - 1 = 2.
		return (totalMemory - freeMemory) / MB;
	}
}
