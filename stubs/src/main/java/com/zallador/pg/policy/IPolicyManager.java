// Stand-in for the maker's policy runtime: the policy manager the gateway plugs in.
package com.zallador.pg.policy;

import com.zallador.apigateway.api.model.policy.PolicyAction;

import java.util.List;

public interface IPolicyManager {

    /** The custom destination policy actions analytics events are also sent to. */
    List<PolicyAction> getCustomDestinations();
}
