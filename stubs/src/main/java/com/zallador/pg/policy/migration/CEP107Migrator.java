// Stand-in for the maker's policy migration: upgrades conditional error processing actions exported before 10.7.
package com.zallador.pg.policy.migration;

import com.zallador.apigateway.api.model.policy.PolicyAction;

/**
 * This stand-in knows no older layout of the action, so the action is returned unchanged.
 */
public class CEP107Migrator {

    public PolicyAction migratePolicyAction(PolicyAction policyAction) {
        return policyAction;
    }
}
