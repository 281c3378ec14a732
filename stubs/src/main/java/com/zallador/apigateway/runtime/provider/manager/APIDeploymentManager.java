// Stand-in for the maker's service runtime: deploys APIs as services and looks them up.
package com.zallador.apigateway.runtime.provider.manager;

import com.zallador.apigateway.api.model.GatewayAPI;
import com.zallador.apigateway.api.model.ServiceType;
import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.apigateway.api.model.policy.template.PolicyActionSequenceType;
import com.zallador.apigateway.runtime.provider.policy.PolicySequence;
import com.zallador.apigateway.runtime.provider.policy.PolicySequenceFactory;
import com.zallador.apigateway.runtime.provider.policy.RuntimePolicyAction;
import com.zallador.apigateway.runtime.provider.policy.RuntimePolicyManager;
import com.zallador.apigateway.runtime.provider.service.IServiceFactoryProvider;
import com.zallador.apigateway.runtime.provider.service.manager.ServiceFactory;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.policy.IPolicySequence;
import com.zallador.pg.service.IAPIPolicyAssociationStore;
import com.zallador.pg.service.IApiRuntimeManager;
import com.zallador.pg.service.Service;
import com.zallador.pg.service.ServiceManager;

import org.apache.synapse.Mediator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the service managers by service type display name, as given to the constructor. A
 * service's key is its API id.
 */
public class APIDeploymentManager implements IApiRuntimeManager {

    private final Map<String, ServiceManager> serviceManagers;

    public APIDeploymentManager(Map<String, ServiceManager> serviceManagers) {
        this.serviceManagers = serviceManagers == null ? Collections.emptyMap() : serviceManagers;
    }

    /**
     * Creates the service of the API and adds it to the manager of its service type. The factory
     * comes from the "serviceFactoryProvider" bean by API definition type. The in, out and fault
     * sequences hold the mediators of the API's associated policy actions (from the
     * "apiPolicyAssociationStore" and "runtimePolicyManager" beans), ordered by the stages of the
     * "policySequenceFactory" bean; actions of a stage outside these sequences are left out.
     *
     * @param latestVersionKey not used: every version is its own service here
     * @param firstVersionKey  not used: every version is its own service here
     * @param hotDeploy        not used: a new deployment always replaces the service with the same id
     * @param customUrl        not used: custom URLs are not registered
     * @throws IllegalStateException when there is no factory for the API type or no manager for the
     *                               service type
     */
    public void deployService(GatewayAPI gatewayAPI, String latestVersionKey, String firstVersionKey, boolean hotDeploy,
            String customUrl) {
        String apiType = gatewayAPI.getApiDefinition() == null ? null : gatewayAPI.getApiDefinition().getType();
        IServiceFactoryProvider factoryProvider = (IServiceFactoryProvider) getBean("serviceFactoryProvider");
        ServiceFactory factory = factoryProvider == null ? null : factoryProvider.getServiceFactory(apiType);
        if (factory == null) {
            throw new IllegalStateException("No service factory for API type " + apiType);
        }

        List<PolicyAction> actions = getAssociatedPolicyActions(gatewayAPI.getId());
        IPolicySequence inSequence = new PolicySequence(getMediators(PolicyActionSequenceType.insequence.toString(), actions));
        IPolicySequence outSequence = new PolicySequence(getMediators(PolicyActionSequenceType.outsequence.toString(), actions));
        List<Mediator> faultMediators = getMediators(PolicyActionSequenceType.faultsequence.toString(), actions);
        IPolicySequence faultSequence = faultMediators.isEmpty() ? null : new PolicySequence(faultMediators);

        Service previous = getService(gatewayAPI.getId());
        int systemVersion = previous == null ? 1 : previous.getSystemVersion() + 1;
        Service service = factory.createService(gatewayAPI, systemVersion, inSequence, outSequence, faultSequence);

        ServiceManager manager = getServiceManager(service.getServiceType());
        if (manager == null) {
            throw new IllegalStateException("No service manager for service type " + service.getServiceType());
        }
        manager.add(service);
    }

    /**
     * Returns the service deployed under this API id in any manager, or null.
     */
    public Service getService(String apiId) {
        for (ServiceManager manager : serviceManagers.values()) {
            Service service = manager.get(apiId);
            if (service != null) {
                return service;
            }
        }
        return null;
    }

    @Override
    public Service getService(String serviceKey, ServiceType serviceType) {
        ServiceManager manager = getServiceManager(serviceType);
        return manager == null ? null : manager.get(serviceKey);
    }

    /**
     * The services of all managers, in a new collection.
     */
    public Collection<Service> getServices() {
        List<Service> services = new ArrayList<>();
        for (ServiceManager manager : serviceManagers.values()) {
            services.addAll(manager.getServices());
        }
        return services;
    }

    /**
     * Returns null for a type without a manager.
     */
    public ServiceManager getServiceManager(ServiceType serviceType) {
        return serviceType == null ? null : serviceManagers.get(serviceType.getDisplayName());
    }

    /**
     * The API's associated policy actions, each once, in association order.
     */
    private List<PolicyAction> getAssociatedPolicyActions(String apiId) {
        IAPIPolicyAssociationStore store = (IAPIPolicyAssociationStore) getBean("apiPolicyAssociationStore");
        Map<String, List<PolicyAction>> tree = store == null ? null : store.getTreeForAPI(apiId);
        Map<String, PolicyAction> actions = new LinkedHashMap<>();
        if (tree != null) {
            for (List<PolicyAction> policyActions : tree.values()) {
                for (PolicyAction action : policyActions) {
                    actions.putIfAbsent(action.getId(), action);
                }
            }
        }
        return new ArrayList<>(actions.values());
    }

    /**
     * The mediators of the actions in the stages of this sequence type, stage by stage.
     */
    private List<Mediator> getMediators(String sequenceType, List<PolicyAction> actions) {
        List<Mediator> mediators = new ArrayList<>();
        PolicySequenceFactory sequenceFactory = (PolicySequenceFactory) getBean("policySequenceFactory");
        Map<String, List<String>> sequenceAndStages = sequenceFactory == null ? null : sequenceFactory.getSequenceAndStages();
        List<String> stages = sequenceAndStages == null ? null : sequenceAndStages.get(sequenceType);
        if (stages == null || actions.isEmpty()) {
            return mediators;
        }
        RuntimePolicyManager runtimePolicyManager = (RuntimePolicyManager) getBean("runtimePolicyManager");
        if (runtimePolicyManager == null) {
            return mediators;
        }
        for (String stage : stages) {
            for (PolicyAction action : actions) {
                if (stage.equals(action.getStageKey())) {
                    RuntimePolicyAction runtimeAction = runtimePolicyManager.getRuntimePolicyAction(action.getId());
                    if (runtimeAction != null) {
                        mediators.addAll(runtimeAction.getMediators());
                    }
                }
            }
        }
        return mediators;
    }

    private static Object getBean(String name) {
        return ConfigProvider.getInstance().getBeanProvider().getBean(name);
    }
}
