package com.zallador.microgateway.server;

/**
 * The Class ServerStatistics needed for tracking certain statistics about the
 * Jetty server.
 */
public class ServerStatistics {
    
    /** The number of threads the proxy (server) uses. */
    private int threads;
    
    /** The highest number of threads used so far. */
    private int threadsHighLimit;
    
    /** The max threads. */
    private int maxThreads;

    /**
     * Instantiates a new server statistics.
     *
     * @param threads the number of the current threads (active).
     * @param maxThreads the number of the currently available threads (maximum).
     */
    public ServerStatistics(int threads, int maxThreads) {
        this.threads = threads;
        this.maxThreads = maxThreads;
        // The high-water mark starts at zero regardless of the given thread count and only changes
        // through its setter.
        this.threadsHighLimit = 0;
    }
    
    /**
     * Instantiates a new server statistics.
     * The initial number of threads and the maximum number of threads are set to 0.     
     */
    public ServerStatistics() {
        // Both counts start at zero until the setters are called.
        this(0, 0);
    }

    /**
     * Returns the current number of threads.
     * @return the current number of threads.
     */
    public int getThreads() {
        return this.threads;
    }
    
    /**
     * Returns the maximum number of currently available threads.
     * @return the maximum number of currently available threads.
     */
    public int getMaxThreads() {
        return this.maxThreads;
    }
    
    /**
     * Sets the current number of threads to the specified value.
     * @param threads the current number of threads.
     */
    public void setThreads(int threads) {
        this.threads = threads;
    }
    
    /**
     * Sets the maximum number of currently available threads to the specified value.
     * @param maxThreads the maximum number of currently available threads.
     */
    public void setMaxThreads(int maxThreads) {
        this.maxThreads = maxThreads;
    }
    
    /**
     * Returns the highest value of threads the Microgateway has used so far.
     * @return highest number of threads currently used.
     */
    public int getThreadsHighLimit() {
        return this.threadsHighLimit;
    }
    
    /**
     * Sets the highest number of threads the Microgateway uses to the specified value.
     * @param threadsHighLimit the highest number of threads.
     */
    public void setThreadsHighLimit(int threadsHighLimit) {
        // No check against the current or maximum count is made; the caller keeps this value a
        // true maximum.
        this.threadsHighLimit = threadsHighLimit;
    }

}
