// Stand-in for the maker's policy runtime: associates an API with the policy actions of its policies.
package com.zallador.pg.policy.association;

import com.zallador.apigateway.api.model.GatewayAPI;
import com.zallador.apigateway.api.model.policy.Policy;
import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.exceptions.EffectivePolicyException;
import com.zallador.pg.policy.PolicyObjectProvider;
import com.zallador.pg.service.IAPIPolicyAssociationStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Resolves an API's policies to their policy actions through the "policyObjectProvider" bean and
 * stores them, grouped by policy id, in the "apiPolicyAssociationStore" bean. Global policies are
 * not added here.
 */
public class PolicyActionAssociationManager {

    /**
     * Replaces the API's association. The dependency evaluator sees all actions of the API before
     * they are stored; if it throws, the earlier association is kept.
     *
     * @param policyHandler   the handler of the API's type; not needed for the policy-level
     *                        association made here, and may be null
     * @param messageConsumer receives a message for each policy or policy action id that cannot be
     *                        found; may be null
     */
    public void createAPIAssociation(GatewayAPI gatewayAPI, IAPIPolicyHandler<?> policyHandler,
            IPolicyDependencyEvaluator dependencyEvaluator, Consumer<String> messageConsumer) throws EffectivePolicyException {
        PolicyObjectProvider objectProvider = (PolicyObjectProvider) getBean("policyObjectProvider");
        IAPIPolicyAssociationStore store = (IAPIPolicyAssociationStore) getBean("apiPolicyAssociationStore");

        Map<String, List<PolicyAction>> tree = new LinkedHashMap<>();
        List<PolicyAction> allActions = new ArrayList<>();
        List<String> policyIds = gatewayAPI.getPolicies();
        if (policyIds != null) {
            for (String policyId : policyIds) {
                Policy policy = objectProvider.getPolicyFromCache(policyId);
                if (policy == null) {
                    report(messageConsumer, "Policy " + policyId + " of API " + gatewayAPI.getId() + " not found");
                    continue;
                }
                List<PolicyAction> actions = new ArrayList<>();
                List<String> actionIds = policy.getPolicyActions();
                if (actionIds != null) {
                    for (String actionId : actionIds) {
                        PolicyAction action = objectProvider.getPolicyActionFromCache(actionId);
                        if (action == null) {
                            report(messageConsumer, "Policy action " + actionId + " of policy " + policyId + " not found");
                            continue;
                        }
                        actions.add(action);
                    }
                }
                tree.put(policyId, actions);
                allActions.addAll(actions);
            }
        }

        if (dependencyEvaluator != null) {
            dependencyEvaluator.validateConditions(allActions);
        }
        store.setTreeForAPI(gatewayAPI.getId(), tree);
    }

    private static void report(Consumer<String> messageConsumer, String message) {
        if (messageConsumer != null) {
            messageConsumer.accept(message);
        }
    }

    private static Object getBean(String name) {
        return ConfigProvider.getInstance().getBeanProvider().getBean(name);
    }
}
