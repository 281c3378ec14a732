// Stand-in for the maker's analytics runtime: the collection manager that keeps the accumulators of policy actions.
package com.zallador.pg.pgmen.collectors;

import com.zallador.pg.pgmen.IMetricQueue;
import com.zallador.pg.pgmen.policy.PolicyAction;
import com.zallador.pg.pgmen.util.PolicyActionKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps track of the policy actions whose accumulator has been initialised, keyed by the
 * serialized interval-cache key of the action. The metric collection engine itself is not
 * rebuilt.
 * <p>
 * {@link #inst()} returns the first instance created (the "metricQueue" bean when it is created
 * first), or a shared one created on demand.
 */
public class BaseCollectionManager implements IMetricQueue {

    private static BaseCollectionManager instance;

    private final Map<String, PolicyAction> initialisedActions = new ConcurrentHashMap<>();

    public BaseCollectionManager() {
        synchronized (BaseCollectionManager.class) {
            if (instance == null) {
                instance = this;
            }
        }
    }

    public static synchronized BaseCollectionManager inst() {
        if (instance == null) {
            new BaseCollectionManager();
        }
        return instance;
    }

    /** Starts a fresh accumulator for the action, replacing any earlier one; null is ignored. */
    public void initAccumulator(PolicyAction action) {
        if (action == null || action.getIncCacheKey() == null) {
            return;
        }
        initialisedActions.put(action.getIncCacheKey().serializeAsString(), action);
    }

    /** Drops the accumulator of the action with the key; an unknown or null key is ignored. */
    public void removeAccumulator(PolicyActionKey key) {
        if (key == null) {
            return;
        }
        initialisedActions.remove(key.serializeAsString());
    }
}
