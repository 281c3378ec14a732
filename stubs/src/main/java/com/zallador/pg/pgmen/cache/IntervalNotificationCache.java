// Stand-in for the maker's analytics runtime: cache of policy actions that notify on an interval.
package com.zallador.pg.pgmen.cache;

import com.zallador.pg.logging.provider.ILoggingResources;
import com.zallador.pg.pgmen.Schedule;
import com.zallador.pg.pgmen.policy.PolicyAction;
import com.zallador.pg.pgmen.util.PolicyActionKey;

import java.util.Collection;

public interface IntervalNotificationCache {

    void registerAction(PolicyAction action, Schedule schedule);

    void unregisterAction(PolicyAction action);

    PolicyAction getRegisteredAction(PolicyActionKey key);

    /** @return the number of actions removed for the API */
    int removePolicyActions(String apiId);

    Collection<PolicyAction> getPolicyActions();

    Collection<PolicyActionKey> getPolicyActionKeys();

    void bumpPolicyAction(PolicyAction action);

    void updatePolicyAction(PolicyAction action);

    void close();

    /**
     * Applies the schedule's tick frequency to the action before it is cached. The interval
     * engine is not rebuilt and the schedule carries no data here, so the action is left as is.
     */
    default void setTickIntervalFrequency(PolicyAction action, Schedule schedule) {
        // no interval engine: nothing to apply
    }

    /**
     * Advances the action to the next notification interval and returns the action to cache.
     * Without the interval engine the action is handed back unchanged (null stays null).
     */
    default PolicyAction bumpAction(PolicyAction action, ILoggingResources logResources) {
        return action;
    }
}
