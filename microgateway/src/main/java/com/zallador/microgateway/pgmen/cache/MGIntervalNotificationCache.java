package com.zallador.microgateway.pgmen.cache;

import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.logging.provider.ILoggingResources;
import com.zallador.pg.pgmen.BaseAnalyticsManager;
import com.zallador.pg.pgmen.Schedule;
import com.zallador.pg.pgmen.cache.IntervalNotificationCache;
import com.zallador.pg.pgmen.collectors.BaseCollectionManager;
import com.zallador.pg.pgmen.policy.PolicyAction;
import com.zallador.pg.pgmen.util.PolicyActionKey;
import com.zallador.pg.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class provides the caching of policy actions for which a notification interval has been set.
 *
 * @see PolicyAction
 *
 * @requirement &lt;9&gt;  Returns a collection of PolicyAction instances registered in the cache.
 * @requirement &lt;10&gt; Return a registered PolicyAction for the specified PolicyActionKey.
 * @requirement &lt;11&gt; Addition of a PolicyAction must replace any currently registered PolicyAction for the same key.
 * @requirement &lt;12&gt; Return a collection of registered PolicyActionKeys.
 * @requirement &lt;13&gt; Removal of policy actions for a specified API.
 * @requirement &lt;17&gt; Additions and updates are managed thread-safe using <code>ConcurrentHashMap</code>. Deletions
 * and reads are done without synchronization.
 *
 * @IMPLEMENTS IntervalNotificationCache
 */
public class MGIntervalNotificationCache implements IntervalNotificationCache
{

    private static final ILoggingResources LOG_RES = ConfigProvider.getInstance().getLoggingProvider().getLoggingResources(
            BaseAnalyticsManager.class, ILoggerProvider.LoggingFacility.MEN_RUNTIME);
    // key is from PolicyAction.getIncCacheKey() which is PolicyActionKey.serializeAsString()
    private ConcurrentHashMap<String, PolicyAction> cache;


    public MGIntervalNotificationCache()
    {
        cache = new ConcurrentHashMap<>();
    }

    @Override
    public void registerAction(PolicyAction inAction, Schedule inSchedule)
    {
        // A null action is logged at debug level and ignored, so callers get no exception and
        // nothing is added to the cache.
        if (inAction == null)
        {
            LOG_RES.logger().debug("0204.0100", new Object[]{"registerAction", "policyAction", null});
            return;
        }
        if (inSchedule == null)
        {
            LOG_RES.logger().debug("0204.0100", new Object[]{"registerAction", "runSchedule", null});
            return;
        }
        // The tick interval is set on the action before it is stored, so the cached instance
        // already carries the frequency taken from the schedule.
        setTickIntervalFrequency(inAction, inSchedule);

        PolicyActionKey  inKey  =  inAction.getIncCacheKey();
        // Entries are keyed by the serialized string form of the key. Every lookup must serialize
        // its key the same way, or it will miss the entry.
        String           keyInCache = inKey.serializeAsString();
        PolicyAction     existingAction;
        existingAction  =  cache.get(keyInCache);
        // An existing entry for the same key is replaced, not merged. The warning is the only
        // trace that an earlier action was overwritten.
        if (existingAction != null)
        {
            LOG_RES.logger().warn("0204.0004", new Object[]{inKey} );
        }
        this.cache.put(keyInCache, inAction);
    }

    @Override
    public void unregisterAction(PolicyAction policyAction)
    {
        if (policyAction == null)
        {
            LOG_RES.logger().debug("0204.0100", new Object[]{"unregisterAction", "policyAction", null});
            return;
        }

        PolicyActionKey inKey = policyAction.getIncCacheKey();
        String keyInCache = inKey.serializeAsString();
        // The cache entry is removed first and its accumulator after it, so the action stops being
        // listed even if accumulator removal fails. Removing a key that is absent is a no-op on
        // the map.
        this.cache.remove(keyInCache);
        BaseCollectionManager.inst().removeAccumulator(inKey);
    }

    @Override
    public PolicyAction getRegisteredAction(PolicyActionKey policyActionKey)
    {
        if (policyActionKey == null)
        {
            LOG_RES.logger().debug("0204.0100", new Object[]{"getRegisteredAction", "policyActionKey", null});
            return null;
        }

        return this.cache.get(policyActionKey.serializeAsString());
    }

    @Override
    public int removePolicyActions(String apiId)
    {
        int actionCount = 0;
        if( CollectionUtils.isEmpty(apiId))
        {
            LOG_RES.logger().debug("0204.0100", new Object[]{"removePolicyActions", "apiId", apiId});
            return actionCount;
        }
        // This iterator walks a live ConcurrentHashMap key set. It tolerates the removals done
        // through unregisterAction inside the loop without throwing
        // ConcurrentModificationException.
        Iterator<String> keyIter = this.cache.keySet().iterator();
        while (keyIter.hasNext())
        {
            String key = keyIter.next();
            PolicyActionKey incCacheKey = new PolicyActionKey(key);
            // A key counts as belonging to the API when either its API id or its scope equals
            // apiId, so scoped actions keyed by a scope string are removed too.
            if ((apiId.equals(incCacheKey.getApiId()) || apiId.equals(incCacheKey.getScope())))
            {
                ++actionCount;
                // The key is rebuilt from the stored string and looked up again. If another thread
                // removed the entry in between, this lookup yields null and unregisterAction only
                // logs at debug level, yet the count is still incremented.
                unregisterAction( getRegisteredAction(incCacheKey) );

            }
        }
        return actionCount;
    }

    @Override
    public Collection<PolicyAction> getPolicyActions()
    {
     // A new list is returned each call, so callers may change it without touching the cache. It
     // is a snapshot built from the key set; an entry removed between reading the key and the
     // lookup is left out.
     Collection<PolicyAction> policies = new ArrayList<>();
     if(!this.cache.isEmpty())
     {
        this.cache.keySet().forEach(key ->
        {
            PolicyActionKey policyKey = new PolicyActionKey(key);
            PolicyAction action = getRegisteredAction(policyKey);
            if (action != null)
            {
                policies.add(action);
            }
        });

     }
     return policies;
    }

    @Override
    public Collection<PolicyActionKey> getPolicyActionKeys()
    {
        Collection<PolicyActionKey> policyKeys = new ArrayList<>();
        if(!this.cache.isEmpty())
        {
            // Keys are parsed back from their serialized strings, so the returned keys are new
            // instances, not the originals.
            this.cache.keySet().forEach(key -> policyKeys.add(new PolicyActionKey(key)));
        }
        return policyKeys;
    }

    @Override
    public void bumpPolicyAction(PolicyAction policyAction)
    {
        if (policyAction == null)
        {
            LOG_RES.logger().debug("0204.0100", new Object[]{"bumpPolicyAction", "policyAction", null});
            return;
        }

        PolicyActionKey inKey      = policyAction.getIncCacheKey();
        String keyInCache          = inKey.serializeAsString();
        // The action passed in only supplies the key. The registered instance is what gets bumped,
        // so its cached state is used rather than the caller's copy. An action that is not
        // registered is not bumped, and one unregistered meanwhile is not put back.
        policyAction               = getRegisteredAction(inKey);
        if (policyAction == null)
        {
            return;
        }
        PolicyAction tickedActionIn = bumpAction( policyAction,LOG_RES );
        // initialize the accumulator for the bumped action
        BaseCollectionManager.inst().initAccumulator(tickedActionIn);
        this.cache.replace(keyInCache, tickedActionIn);
    }

    @Override
    public void updatePolicyAction(PolicyAction inAction)
    {
        if (inAction == null)
        {
            // The debug entry names registerAction even though it is logged from
            // updatePolicyAction.
            LOG_RES.logger().debug("0204.0100", new Object[]{"registerAction", "policyAction", null});
            return;
        }

        PolicyActionKey  inKey  = inAction.getIncCacheKey();
        String keyInCache       = inKey.serializeAsString();
        PolicyAction existingAction = getRegisteredAction(inKey);

        if (existingAction != null)
        {
            LOG_RES.logger().warn("0204.0004", new Object[]{inKey});
        }
        // Unlike registerAction, no schedule is applied here. The action is stored exactly as
        // given, replacing any current entry.
        this.cache.put(keyInCache, inAction);
    }

    @Override
    public void close()
    {
        this.cache.clear();
    }

}
