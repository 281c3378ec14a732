// Stand-in for the maker's policy migration: upgrades context-based routing actions exported before 10.7.
package com.zallador.pg.policy.migration;

import com.zallador.apigateway.api.model.policy.PolicyAction;

/**
 * This stand-in knows no older layout of the action, so the action is returned unchanged.
 */
public class ContextBasedRoutingMigrator {

    private ContextBasedRoutingMigrator() {
    }

    public static PolicyAction migratePolicyAction(PolicyAction policyAction) {
        return policyAction;
    }
}
