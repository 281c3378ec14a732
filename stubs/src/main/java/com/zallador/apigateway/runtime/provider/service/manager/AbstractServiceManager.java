// Stand-in for the maker's service runtime: the base of the managers that keep the deployed services of one type.
package com.zallador.apigateway.runtime.provider.service.manager;

import com.zallador.apigateway.api.model.GatewayAPI;
import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.pg.dispatch.ServicePathTree;
import com.zallador.pg.exceptions.EffectivePolicyException;
import com.zallador.pg.service.Service;
import com.zallador.pg.service.ServiceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the services by API id. Subclasses register the service paths with their finder. The
 * policy enforcement (dis)association hooks do nothing here: re-enforcing policies on a deployed
 * service belongs to the maker's policy engine.
 */
public abstract class AbstractServiceManager implements ServiceManager {

    private final Map<String, Service> services = new ConcurrentHashMap<>();

    protected AbstractServiceManager() {
    }

    /**
     * A service with the same API id replaces the earlier one.
     */
    @Override
    public void add(Service service) {
        services.put(service.getApiId(), service);
    }

    /**
     * Returns the service the request path addresses, or null.
     */
    public abstract Service getByUrl(String path);

    @Override
    public Service get(String name) {
        return name == null ? null : services.get(name);
    }

    /**
     * A copy; changing it does not change the manager.
     */
    @Override
    public Collection<Service> getServices() {
        return new ArrayList<>(services.values());
    }

    public boolean contains(String name) {
        return name != null && services.containsKey(name);
    }

    /**
     * Removes the service with this API id and its path; returns it, or null if none was deployed.
     */
    public Service remove(String name, String latestVersionKey, String firstVersionKey) {
        Service removed = name == null ? null : services.remove(name);
        if (removed != null) {
            removeFromTrie(removed, latestVersionKey, firstVersionKey);
        }
        return removed;
    }

    public abstract void removeFromTrie(Service service, String latestVersionKey, String firstVersionKey);

    public abstract void removeFromTrie(Service service, String customUrl, String latestVersionKey, String firstVersionKey);

    public abstract boolean canHandle(Service service);

    @Override
    public Enumeration<String> names() {
        return Collections.enumeration(new ArrayList<>(services.keySet()));
    }

    public int size() {
        return services.size();
    }

    public abstract ServicePathTree getServiceTree();

    @Override
    public void handlePolicyEnforcementsAssociation(Service service, GatewayAPI gatewayAPI) throws EffectivePolicyException {
        // nothing to re-enforce
    }

    public void handlePolicyEnforcementsDisassociation(Service service, GatewayAPI gatewayAPI) throws EffectivePolicyException {
        // nothing to re-enforce
    }

    public void handlePolicyEnforcementsDisassociation(Service service, GatewayAPI gatewayAPI, List<PolicyAction> policyActions)
            throws EffectivePolicyException {
        // nothing to re-enforce
    }
}
