// Stand-in for the maker's analytics runtime: a monitoring policy action as seen by the analytics caches.
package com.zallador.pg.pgmen.policy;

import com.zallador.pg.pgmen.util.MacMapHashkey;
import com.zallador.pg.pgmen.util.PolicyActionKey;

public interface PolicyAction {

    /** @return the key of the action in the interval notification cache */
    PolicyActionKey getIncCacheKey();

    /** @return the key of the accumulator map of the action in the metric accumulator cache */
    String getMacCacheKey();

    /** @return the key of the action's accumulator inside that map */
    MacMapHashkey getMacHashKey();

    String getServiceName();

    String getServiceDisplayName();

    String getApiVersion();

    String getCollectionKey();
}
