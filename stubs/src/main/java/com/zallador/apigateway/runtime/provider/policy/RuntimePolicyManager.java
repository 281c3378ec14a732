// Stand-in for the maker's policy runtime: creates and keeps the runtime form of policies and policy actions.
package com.zallador.apigateway.runtime.provider.policy;

import com.zallador.apigateway.api.model.policy.Policy;
import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.apigateway.runtime.provider.policy.factory.PolicyDelegatorProvider;
import com.zallador.pg.policy.IPolicyDelegatorFactory;
import com.zallador.pg.policy.IRuntimePolicyManager;

import org.apache.synapse.Mediator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps runtime policy actions by id. A runtime policy action gets its mediators from
 * the delegator that the policy type table names for its template key ("synapse" when the key is
 * not listed); "NoDelegator" actions get none.
 */
public class RuntimePolicyManager implements IRuntimePolicyManager {

    private static final String DEFAULT_DELEGATOR = "synapse";
    private static final String NO_DELEGATOR = "NoDelegator";

    private final Map<String, String> policiesAndType;
    private final PolicyDelegatorProvider delegatorProvider;
    private final Map<String, RuntimePolicyAction> runtimePolicyActions = new ConcurrentHashMap<>();

    /**
     * @param policiesAndType policy action template key to delegator name
     */
    public RuntimePolicyManager(Map<String, String> policiesAndType, PolicyDelegatorProvider delegatorProvider) {
        this.policiesAndType = policiesAndType;
        this.delegatorProvider = delegatorProvider;
    }

    /**
     * The actions of a policy are created one by one, so the policy itself needs nothing more.
     */
    @Override
    public void createRuntimePolicy(Policy policy) {
    }

    @Override
    public void createRuntimePolicyAction(PolicyAction policyAction) {
        String id = Objects.requireNonNull(policyAction.getId(), "policy action id");
        runtimePolicyActions.put(id, new RuntimePolicyAction(createMediators(policyAction)));
    }

    /**
     * Returns null for an unknown id.
     */
    public RuntimePolicyAction getRuntimePolicyAction(String policyActionId) {
        return policyActionId == null ? null : runtimePolicyActions.get(policyActionId);
    }

    private List<Mediator> createMediators(PolicyAction policyAction) {
        String delegatorName = policiesAndType == null ? null : policiesAndType.get(policyAction.getTemplateKey());
        if (delegatorName == null) {
            delegatorName = DEFAULT_DELEGATOR;
        }
        if (NO_DELEGATOR.equalsIgnoreCase(delegatorName) || delegatorProvider == null) {
            return new ArrayList<>();
        }
        IPolicyDelegatorFactory delegator = delegatorProvider.getDelegator(delegatorName);
        if (delegator == null) {
            return new ArrayList<>();
        }
        List<Mediator> mediators = delegator.createMediators(policyAction);
        return mediators == null ? new ArrayList<>() : mediators;
    }
}
