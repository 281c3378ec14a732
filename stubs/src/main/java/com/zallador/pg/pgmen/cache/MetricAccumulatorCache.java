// Stand-in for the maker's analytics runtime: base of the metric accumulator cache (MAC).
package com.zallador.pg.pgmen.cache;

import com.zallador.pg.pgmen.IPolicyInfo;
import com.zallador.pg.pgmen.axis2.ServiceInvokeEvent;
import com.zallador.pg.pgmen.collectors.Accumulator;
import com.zallador.pg.pgmen.collectors.MacMap;
import com.zallador.pg.pgmen.policy.PolicyAction;
import com.zallador.pg.pgmen.util.MacMapHashkey;
import com.zallador.pg.pgmen.util.PolicyActionKey;

import java.util.ArrayList;
import java.util.List;

/**
 * A subclass stores one {@link MacMap} of accumulators per cache key ({@link #retrieveMacMap},
 * {@link #putAccumulatorMap}); the protected helpers here do the work on those maps. Helpers
 * that receive a service name use it as the cache key of the map.
 * <p>
 * An accumulator belongs to a policy action when its collection key equals the serialized
 * {@link PolicyActionKey} of that action.
 */
public abstract class MetricAccumulatorCache {

    /** @return the subclass's backing store */
    protected abstract Object getCache();

    /** @return the map stored under the key, or null */
    protected abstract MacMap<MacMapHashkey, Accumulator> retrieveMacMap(String cacheKey);

    protected abstract void putAccumulatorMap(String cacheKey, MacMap<MacMapHashkey, Accumulator> map);

    public abstract Accumulator incrementBreachCount(String serviceName, MacMapHashkey hashKey);

    public abstract void updateAccumulator(String macCacheKey, MacMapHashkey hashKey, Accumulator accumulator);

    public abstract void addAccumulator(PolicyAction action, List<String> names);

    public abstract List<Accumulator> removeAccumulators(String serviceName, List<MacMapHashkey> hashKeys, boolean removeAll);

    public abstract List<Accumulator> removeAccumulators(PolicyActionKey actionKey);

    public abstract void addEventsToAccumulators(String serviceName, List<ServiceInvokeEvent> events);

    public abstract List<Accumulator> findAlertedAccumulators(MacMapHashkey hashKey, IPolicyInfo policyInfo,
                                                              PolicyAction action, PolicyActionKey actionKey);

    public abstract void close();

    /**
     * Called once by the cache factory before the cache is handed out. The maps are created on
     * demand, so nothing has to be prepared.
     */
    public void open() {
        // nothing to prepare
    }

    /**
     * Increments the breach count of the accumulator at the hash key, creating the map and the
     * accumulator when absent. No lock is taken; the caller synchronizes.
     *
     * @return the accumulator held in the cache
     */
    protected Accumulator incrementBreachNoLock(String serviceName, MacMapHashkey hashKey) {
        if (hashKey == null) {
            throw new IllegalArgumentException("hash key is null");
        }
        MacMap<MacMapHashkey, Accumulator> map = mapFor(serviceName);
        Accumulator accumulator = map.computeIfAbsent(hashKey,
                k -> new Accumulator(null, serviceName, null, null, null));
        accumulator.incrementBreachCount();
        return accumulator;
    }

    /** Stores the accumulator at the hash key of the map under the cache key, replacing any. */
    protected void doUpdate(String macCacheKey, MacMapHashkey hashKey, Accumulator accumulator) {
        if (hashKey == null || accumulator == null) {
            return;
        }
        mapFor(macCacheKey).put(hashKey, accumulator);
    }

    /**
     * Adds a new accumulator at the hash key of the map under the cache key; an accumulator
     * already there is kept.
     */
    protected void doAdd(MacMapHashkey hashKey, String macCacheKey, List<String> names, String serviceName,
                         String collectionKey, String serviceDisplayName, String apiVersion) {
        if (hashKey == null) {
            return;
        }
        mapFor(macCacheKey).computeIfAbsent(hashKey,
                k -> new Accumulator(names, serviceName, collectionKey, serviceDisplayName, apiVersion));
    }

    /**
     * Removes the accumulators at the given hash keys, or all of the service's accumulators
     * when removeAll is set.
     *
     * @return the removed accumulators, never null
     */
    protected List<Accumulator> doRemoveAccumulators(String serviceName, List<MacMapHashkey> hashKeys, boolean removeAll) {
        List<Accumulator> removed = new ArrayList<>();
        MacMap<MacMapHashkey, Accumulator> map = lookup(serviceName);
        if (map == null) {
            return removed;
        }
        if (removeAll) {
            for (MacMapHashkey key : new ArrayList<>(map.keySet())) {
                Accumulator accumulator = map.remove(key);
                if (accumulator != null) {
                    removed.add(accumulator);
                }
            }
        } else if (hashKeys != null) {
            for (MacMapHashkey key : hashKeys) {
                Accumulator accumulator = key == null ? null : map.remove(key);
                if (accumulator != null) {
                    removed.add(accumulator);
                }
            }
        }
        return removed;
    }

    /**
     * Removes the service's accumulators that belong to the policy action of the key.
     *
     * @return the removed accumulators, never null
     */
    protected List<Accumulator> doRemoveAccumulators(String serviceName, PolicyActionKey actionKey) {
        List<Accumulator> removed = new ArrayList<>();
        MacMap<MacMapHashkey, Accumulator> map = lookup(serviceName);
        if (map == null || actionKey == null) {
            return removed;
        }
        String collectionKey = actionKey.serializeAsString();
        map.entrySet().removeIf(entry -> {
            if (collectionKey.equals(entry.getValue().getCollectionKey())) {
                removed.add(entry.getValue());
                return true;
            }
            return false;
        });
        return removed;
    }

    /** Counts the events into every accumulator of the service. */
    protected void doAddEvents(String serviceName, List<ServiceInvokeEvent> events) {
        MacMap<MacMapHashkey, Accumulator> map = lookup(serviceName);
        if (map == null || events == null || events.isEmpty()) {
            return;
        }
        for (Accumulator accumulator : map.values()) {
            accumulator.addEvents(events.size());
        }
    }

    /**
     * Finds the accumulators with at least one breach in the map of the action's cache key (the
     * service of the action key when no action is given): the one at the hash key, or all of
     * them when the hash key is null.
     *
     * @return the alerted accumulators, never null
     */
    protected List<Accumulator> doFindAccumulators(MacMapHashkey hashKey, IPolicyInfo policyInfo,
                                                   PolicyAction action, PolicyActionKey actionKey) {
        List<Accumulator> found = new ArrayList<>();
        String cacheKey = action != null ? action.getMacCacheKey()
                : actionKey != null ? actionKey.getServiceName() : null;
        MacMap<MacMapHashkey, Accumulator> map = lookup(cacheKey);
        if (map == null) {
            return found;
        }
        if (hashKey != null) {
            Accumulator accumulator = map.get(hashKey);
            if (accumulator != null && accumulator.getBreachCount() > 0) {
                found.add(accumulator);
            }
        } else {
            for (Accumulator accumulator : map.values()) {
                if (accumulator.getBreachCount() > 0) {
                    found.add(accumulator);
                }
            }
        }
        return found;
    }

    private MacMap<MacMapHashkey, Accumulator> lookup(String cacheKey) {
        return cacheKey == null ? null : retrieveMacMap(cacheKey);
    }

    /** The map under the key, created and stored when absent. */
    private MacMap<MacMapHashkey, Accumulator> mapFor(String cacheKey) {
        MacMap<MacMapHashkey, Accumulator> map = lookup(cacheKey);
        if (map == null) {
            map = new MacMap<>();
            putAccumulatorMap(cacheKey, map);
            // the subclass may refuse the key (e.g. an empty one); work on the map it holds, if any
            MacMap<MacMapHashkey, Accumulator> stored = lookup(cacheKey);
            if (stored != null) {
                map = stored;
            }
        }
        return map;
    }
}
