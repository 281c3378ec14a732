package com.zallador.microgateway.pgmen.cache;

import com.zallador.pg.pgmen.cache.IntervalNotificationCache;
import com.zallador.pg.pgmen.cache.MetricAccumulatorCache;
import com.zallador.pg.pgmen.cache.PgMenCacheFactory;
import com.zallador.pg.pgmen.cache.RuntimePolicyCache;

/**
 * <pre>
 * This class encapsulates the logic required, at a high level, to create instances of the
 * following cache implementations.
 *      RuntimePolicyCache
 *      MetricAccumulatorCache
 *      IntervalNotificationCache
 *
 * @REQUIREMENT 2) Creates instances references to the caches that share the same cache
 * data instance(s), and return that instance in subsequent calls to get that cache.
 *
 * @IMPLEMENTS PgMenCacheFactory
 */
public class MGPgMenCacheFactory implements PgMenCacheFactory
{


    /**
     * Each cache is created lazily on first request and the same instance is returned afterwards,
     * so all callers share one data set. The null check is unsynchronized, so concurrent first
     * calls could create separate instances.
     */
    private MGRuntimePolicyCache policyCache;

    private MGMetricAccumulatorCache macCache;

    private MGIntervalNotificationCache incCache;


    @Override
    public RuntimePolicyCache getControlCache()
    {
        if ( this.policyCache  == null)
        {
            this.policyCache = new MGRuntimePolicyCache();
        }
        return this.policyCache;
    }


    @Override
    public MetricAccumulatorCache getMetricAccumulatorCache()
    {
        if ( this.macCache == null)
        {
            this.macCache = new MGMetricAccumulatorCache();
            // Only the metric accumulator cache needs open() after construction, and it is called
            // once, before the first caller receives it.
            this.macCache.open();
        }
        return this.macCache;
    }


    @Override
    public IntervalNotificationCache getIntervalNotificationCache()
    {
        if ( this.incCache == null)
        {
            this.incCache = new MGIntervalNotificationCache();
        }
        return this.incCache;
    }

}
