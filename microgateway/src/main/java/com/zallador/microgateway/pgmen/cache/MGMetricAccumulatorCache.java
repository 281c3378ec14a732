/*
 * Supplies the storage behind the inherited metric accumulator logic: a concurrent map from an
 * action's MAC cache key to a MacMap of accumulators keyed by MacMapHashkey. Most public methods
 * pass straight to inherited do* methods, which reach the map through getCache, retrieveMacMap and
 * putAccumulatorMap. The factory calls open once after construction. Calls must stop after close,
 * because the map is then gone.
 */
package com.zallador.microgateway.pgmen.cache;

import com.zallador.pg.pgmen.IPolicyInfo;
import com.zallador.pg.pgmen.axis2.ServiceInvokeEvent;
import com.zallador.pg.pgmen.cache.MetricAccumulatorCache;
import com.zallador.pg.pgmen.collectors.Accumulator;
import com.zallador.pg.pgmen.collectors.MacMap;
import com.zallador.pg.pgmen.policy.PolicyAction;
import com.zallador.pg.pgmen.util.MacMapHashkey;
import com.zallador.pg.pgmen.util.PolicyActionKey;
import com.zallador.pg.utils.CollectionUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class MGMetricAccumulatorCache is the container for MAC related caching and searches. The accumulators hold statistics
 * about policy actions. For each cache key the cache holds a map of Accumulators indexed by MacMapHashkey.
 *
 * @EXTENDED MetricAccumulatorCache
 *
 */
public class MGMetricAccumulatorCache extends MetricAccumulatorCache
{
    // key is PolicyAction.getMacCacheKey()
    private ConcurrentHashMap<String, MacMap<MacMapHashkey,Accumulator>> cache = new ConcurrentHashMap<>();

    @Override
    protected Object getCache()
    {
        // Hands back the live map itself, so inherited code that reads or changes it works on
        // these same entries.
        return cache;
    }

    @Override
    protected MacMap<MacMapHashkey, Accumulator> retrieveMacMap(String inKey)
    {
        // Returns null when no accumulator map has been stored under the key.
        return cache.get(inKey);
    }

    @Override
    protected void putAccumulatorMap(String inCacheKey, MacMap<MacMapHashkey, Accumulator> inMap)
    {
        // A key that CollectionUtils.isEmpty reports as empty is skipped without notice, and put
        // replaces any map already held under the key.
        if( ! CollectionUtils.isEmpty(inCacheKey) )
        {
            cache.put(inCacheKey, inMap);
        }
    }

    @Override
    public synchronized Accumulator incrementBreachCount(String inServiceName, MacMapHashkey macHashkey)
    {
        // Synchronizing on this instance makes concurrent breach increments run one at a time;
        // callers get a new Accumulator built from the result.
        return new Accumulator( incrementBreachNoLock(inServiceName, macHashkey) );
    }

    @Override
    public void updateAccumulator(String macCacheKey,  MacMapHashkey macMapHashkey, Accumulator accumulator)
    {
        doUpdate(macCacheKey, macMapHashkey, accumulator);
    }

    @Override
    public void addAccumulator(PolicyAction inAction, List<String> inNames)
    {
        // Every value doAdd needs is read from the action first, so the action must already carry
        // its MAC hash key and cache key.
        MacMapHashkey hashKey        = inAction.getMacHashKey();
        String        macCacheKey    = inAction.getMacCacheKey();
        String serviceName           = inAction.getServiceName();
        String collectionKey         = inAction.getCollectionKey();
        String serviceDisplayName    = inAction.getServiceDisplayName();
        String apiVersion            = inAction.getApiVersion();
        doAdd(hashKey, macCacheKey, inNames,serviceName,collectionKey, serviceDisplayName, apiVersion);
    }

    @Override
    public  List<Accumulator> removeAccumulators(String inServiceName, List<MacMapHashkey> inKeys, boolean inRemoveAll)
    {
        return doRemoveAccumulators(inServiceName, inKeys, inRemoveAll);
    }

    @Override
    public  List<Accumulator> removeAccumulators(PolicyActionKey inActionKey)
    {
        // The service name is taken from the key itself, so no separate name is needed.
        String svcName = inActionKey.getServiceName();
        return doRemoveAccumulators(svcName, inActionKey);
    }

    @Override
    public void addEventsToAccumulators(String inServiceName, List<ServiceInvokeEvent> inEventList)
    {
        doAddEvents(inServiceName, inEventList);
    }

    @Override
    public List<Accumulator> findAlertedAccumulators(MacMapHashkey inHashKey, IPolicyInfo inInfo, PolicyAction inAction, PolicyActionKey inPolicyKey)
    {
        return doFindAccumulators(inHashKey, inInfo, inAction, inPolicyKey);
    }

    @Override
    public void close()
    {
        this.cache.clear();
        // From here on the map field is null, so any later call that reaches it throws
        // NullPointerException.
        this.cache = null;
    }
}
