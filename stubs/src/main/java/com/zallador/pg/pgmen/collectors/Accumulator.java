// Stand-in for the maker's analytics runtime: the statistics accumulated for one policy action.
package com.zallador.pg.pgmen.collectors;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the descriptive fields of the policy action it collects for, the number of breaches
 * and the number of invoke events seen.
 */
public class Accumulator {

    private final List<String> names;
    private final String serviceName;
    private final String collectionKey;
    private final String serviceDisplayName;
    private final String apiVersion;
    private long breachCount;
    private long eventCount;

    public Accumulator(List<String> names, String serviceName, String collectionKey,
                       String serviceDisplayName, String apiVersion) {
        this.names = names == null ? new ArrayList<>() : new ArrayList<>(names);
        this.serviceName = serviceName;
        this.collectionKey = collectionKey;
        this.serviceDisplayName = serviceDisplayName;
        this.apiVersion = apiVersion;
    }

    /** Copy constructor: the copy shares no state with the original. */
    public Accumulator(Accumulator other) {
        this(other.names, other.serviceName, other.collectionKey, other.serviceDisplayName, other.apiVersion);
        synchronized (other) {
            this.breachCount = other.breachCount;
            this.eventCount = other.eventCount;
        }
    }

    public String getCollectionKey() {
        return collectionKey;
    }

    /** @return the breach count after the increment */
    public synchronized long incrementBreachCount() {
        return ++breachCount;
    }

    public synchronized long getBreachCount() {
        return breachCount;
    }

    public synchronized void addEvents(int count) {
        eventCount += count;
    }

    @Override
    public synchronized String toString() {
        return "Accumulator[serviceName=" + serviceName + ", serviceDisplayName=" + serviceDisplayName
                + ", apiVersion=" + apiVersion + ", collectionKey=" + collectionKey + ", names=" + names
                + ", breachCount=" + breachCount + ", eventCount=" + eventCount + "]";
    }
}
