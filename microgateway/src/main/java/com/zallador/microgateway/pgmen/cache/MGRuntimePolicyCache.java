package com.zallador.microgateway.pgmen.cache;

import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.exceptions.IExceptionProvider;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.logging.provider.ILoggingResources;
import com.zallador.pg.pgmen.BaseAnalyticsManager;
import com.zallador.pg.pgmen.IPolicyInfo;
import com.zallador.pg.pgmen.PolicyType;
import com.zallador.pg.pgmen.RuntimeScope;
import com.zallador.pg.pgmen.ScopedEventPolicyInfo;
import com.zallador.pg.pgmen.cache.RuntimePolicyCache;
import com.zallador.pg.pgmen.cache.RuntimePolicyCacheUtil;
import com.zallador.pg.pgmen.config.BaseConfigManager;
import com.zallador.pg.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * <pre>
 * This caching class holds the view of runtime state information to be used by
 * processing PG Service Runtime instances.
 *
 *      As a feature of this cache's scope, it is typical for a CachingFactory to hold three
 *          RuntimePolicyCache
 *      MetricAccumulatorCache
 *      IntervalNotificationCache
 *  instances.
 *
 *
 * @requirement  &lt;1&gt; Manages a reference to an instance of a Map that is used to support
 * caching policy info
 * @requirement  &lt;2&gt; Return the current interval, an integer.
 * @requirement  &lt;3&gt; Return the start time of the current interval.
 * @requirement  &lt;5&gt; Add the supplied policyInfo to the collection of policy infos
 * associated with the apiId (or scope key) specified in the policyInfo.
 * @requirement  &lt;6&gt; Remove the supplied policyInfo from the collection
 * of policy infos in the cache associated with the apiId (or scope key) specified in the policyInfo.
 * @requirement  &lt;7&gt; Remove the serviceName and all associated policyInfo(s) from the cache.
 * @requirement  &lt;8&gt; Return a collection of PolicyInfo instances registered in the cache for
 * the specified serviceName.
 * @requirement  &lt;11&gt; Bump the interval to a new cycle and return the new interval identifier.
 * @requirement  &lt;12&gt; Identifies whether a policy matching the filter criteria exists for the
 * specified service and returns it, or null if no match.
 * @requirement  &lt;13&gt; If a scope other than the API is specified, the scoped policies are
 * collected for that resource and method before filtering.
 * @requirement  &lt;14&gt; Return a set of the names of the PG Services that have registered
 * policies in this cache
 *
 * @IMPLEMENTS RuntimePolicyCache
 *
 *
 */
public class MGRuntimePolicyCache implements RuntimePolicyCache
{

    private static final ILoggingResources LOG_RES = ConfigProvider.getInstance().getLoggingProvider().getLoggingResources(
            BaseAnalyticsManager.class, ILoggerProvider.LoggingFacility.MEN_RUNTIME);
    /**
     * This message key is shared by every invalid-argument debug entry in this class.
     */
    public static final String DEBUG_KEY = "0204.0101";
    public static final String GET_POLICY_INFO = "getPolicyInfo";
    //
    // map of lists by key (value-identifying string).
    //
    private ConcurrentHashMap<String, List<IPolicyInfo>> cache;

    // <requirement id="2" />
    private AtomicInteger currentInterval;
    // <requirement id="3" />
    private AtomicLong currentIntervalStartTime;


    /**
     * Constructs an empty MGRuntimePolicyCache and sets the first interval
     */
    public MGRuntimePolicyCache()
    {
        this.cache  = new ConcurrentHashMap<>();
        // Intervals start at 0 with start time 0 until the first bump sets a real timestamp.
        this.currentInterval  = new AtomicInteger(0);
        this.currentIntervalStartTime = new AtomicLong(0L);
    }


    /**
     * @see RuntimePolicyCache#getCurrentInterval()
     */
    @Override
    public int getCurrentInterval()
    {
        return this.currentInterval.get();
    }

    /**
     * @see RuntimePolicyCache#getCurrentIntervalStartTime()
     */
    @Override
    public long getCurrentIntervalStartTime()
    {
        return this.currentIntervalStartTime.get();
    }


    @Override
    public void addPolicy(IPolicyInfo policyInfo)
    {
        String             key;
        List<IPolicyInfo>  policyList;

        if ( policyInfo == null )
        {
            LOG_RES.logger().debug(DEBUG_KEY, new Object[]{"addPolicy", "policyInfo", null});
            return;
        }

        key  = policyInfo.getApiId();
        // Scoped policies are filed under their scope key instead of the API id. That is why
        // lookups for resource or method scope use the scope key.
        if (policyInfo instanceof ScopedEventPolicyInfo) {
            key = ((ScopedEventPolicyInfo) policyInfo).getScopeKey();
        }
        // A policy without a key cannot be filed, so the error is logged and an exception thrown
        // rather than storing it under null.
        if (key == null) {
            LOG_RES.logger().error("0200.0026", new Object[]{policyInfo.getName()});
            throw IExceptionProvider.inst().getException(null, LOG_RES.bundleName(), "0200.0026",
                    new Object[]{policyInfo.getName()}, LOG_RES.loader());

        }

        if (policyInfo instanceof ScopedEventPolicyInfo) {
            key = ((ScopedEventPolicyInfo) policyInfo).getScopeKey();
        }

        // see if there is a list already for the specified key
        // "computeIfAbsent" will create, and yet return, a new empty synchronized list wrapping the new ArrayList expression
        policyList  =  this.cache.computeIfAbsent(key, s -> Collections.synchronizedList(new ArrayList<IPolicyInfo>()) );

        // Any equal policy already in the list is removed before the new one is appended, so one
        // key never holds duplicates. The newer instance always ends up last.
        synchronized (policyList) {
            if (RuntimePolicyCacheUtil.removePolicyFromList(policyList, policyInfo)) {
                // If there was already a policy added for this key/policy pair, then leave an informative message in the log.
                LOG_RES.logger().debug("0200.0021", new Object[]{policyInfo.getReportName(), key });
            }
            policyList.add(policyInfo);
        }
    }

    @Override
    public void removePolicy(IPolicyInfo policyInfo)
    {

        if ( policyInfo == null )
        {
            LOG_RES.logger().debug(DEBUG_KEY, new Object[]{"removePolicy", "policyInfo", null});
            return;
        }

        String key = policyInfo.getApiId();
        if (policyInfo instanceof ScopedEventPolicyInfo) {
            key = ((ScopedEventPolicyInfo) policyInfo).getScopeKey();
        }
        // The key is resolved the same way as in addPolicy. A scoped policy must be removed by its
        // scope key, or this lookup misses. When no list exists, list is null and is handed on
        // unchanged.
        List<IPolicyInfo> list = this.cache.get(key);
        if (!RuntimePolicyCacheUtil.removePolicyFromList(list, policyInfo))
        {
            LOG_RES.logger().warn("0200.0024", new Object[]{key, policyInfo} );
        }
    }

    @Override
    public void removePolicies(String serviceName)
    {
        if( CollectionUtils.isEmpty(serviceName))
        {
            LOG_RES.logger().debug(DEBUG_KEY, new Object[]{"removePolicies", "serviceName", serviceName});
            return;
        }
        // Only the whole entry for this key is dropped. Policies filed under scope keys of the
        // same API stay in the cache.
        List<IPolicyInfo> value = this.cache.remove(serviceName);
        if(value == null)
        {
            LOG_RES.logger().debug("0200.0025", new Object[]{ serviceName } );
        }
    }

    @Override
    public List<IPolicyInfo> getPolicies(String serviceName)
    {
        // A copy is returned, so callers cannot change the cached list. An unknown or empty name
        // yields an empty list, never null.
        List<IPolicyInfo> policyList = new ArrayList<>();
        if( CollectionUtils.isEmpty(serviceName))
        {
            // The logged method name reads removePolicies even though this is getPolicies.
            LOG_RES.logger().debug(DEBUG_KEY, new Object[]{"removePolicies", "apiId", serviceName});
            return policyList;
        }
        List<IPolicyInfo> infosList = this.cache.get(serviceName);
        if(infosList != null)
        {
            policyList.addAll(infosList);
        }
        return policyList;
    }

    @Override
    public int bumpCurrentInterval()
    {
        // The increment and the timestamp are separate atomic steps, so a reader may briefly see
        // the new interval with the old start time. The interval this increment produced is returned.
        int interval = this.currentInterval.incrementAndGet();
        this.currentIntervalStartTime.set(System.currentTimeMillis());
        return  interval;
    }

    @Override
    public IPolicyInfo getPolicyInfo(String policyName, PolicyType policyType, String apiId)
    {
        // Invalid inputs give null rather than an exception.
        if (checkPolicyInputs(policyName, policyType, apiId)) {
            List<IPolicyInfo> policies = getPolicies(apiId);
            return RuntimePolicyCacheUtil.filterPolicyInfoList(policies, policyName, policyType);
        }
        return null;
    }


    @Override
    public IPolicyInfo getPolicyInfo(String policyName, PolicyType policyType, String apiId, String scope)
    {
        IPolicyInfo policyInfo = null;
        List<IPolicyInfo>  policies = null;

        if (!checkPolicyInputs(policyName, policyType, apiId))
        {
            return policyInfo;
        }

        // Unlike the three-argument form, a null scope is rejected and null is returned.
        if (scope == null)
        {
            LOG_RES.logger().debug(DEBUG_KEY, new Object[]{GET_POLICY_INFO, "scope", null});
            return policyInfo;
        }

        // When the scope equals the API id, the API-level list is used. Any other scope is split
        // into method and resource, and the scoped policies are gathered for that pair.
        if (scope.equals( apiId) ) // API scope
        {
            policies = getPolicies(apiId);
        }
        else // resource or method scoped
        {
            String method, resource;
            method    = BaseConfigManager.getMethodFromScopeKey(scope);
            resource  = BaseConfigManager.getResourceFromScopeKey(scope);
            policies = BaseConfigManager.collectScopedPolicies(apiId, new RuntimeScope(apiId, resource, method));
        }

        return RuntimePolicyCacheUtil.filterPolicyInfoList(policies, policyName, policyType);
    }


    @Override
    public Set<String> listServices()
    {
        // The key set is copied, so the returned set is not affected by later cache changes. It
        // holds both API ids and scope keys.
        return new HashSet<>(this.cache.keySet());
    }


    /**
     * This utility method checks the inputs for the getPolicyInfo public methods.
     *
     * @param policyName The value to filter by policy name.
     * @param policyType The value to filter by policy type
     * @param key        This value is either an apiID which
     *                   represents an API. It is used to
     *                   look up a list in the cache containing
     *                   policy info instances by a serviceName, or the unique scope key
     *                   of a scoped policy.
     *
     * @return  true if all the inputs pass validation, false otherwise.
     */
    private boolean checkPolicyInputs(String policyName, PolicyType policyType, String key){


        // Checks run in order: name, then key, then type. The first failure is the only one
        // logged.
        if ( CollectionUtils.isEmpty(policyName) )
        {
            LOG_RES.logger().debug(DEBUG_KEY, new Object[]{GET_POLICY_INFO, "policyName", policyName});
            return false;
        }
        if ( CollectionUtils.isEmpty(key) )
        {
            LOG_RES.logger().debug(DEBUG_KEY, new Object[]{GET_POLICY_INFO, "serviceName", key});
            return false;
        }
        if ( policyType == null )
        {
            LOG_RES.logger().debug(DEBUG_KEY, new Object[]{GET_POLICY_INFO, "policyType", null});
            return false;
        }
        return true;
    }
}
