// Stand-in for the maker's analytics runtime: factory of the three analytics caches.
package com.zallador.pg.pgmen.cache;

public interface PgMenCacheFactory {

    RuntimePolicyCache getControlCache();

    MetricAccumulatorCache getMetricAccumulatorCache();

    IntervalNotificationCache getIntervalNotificationCache();
}
