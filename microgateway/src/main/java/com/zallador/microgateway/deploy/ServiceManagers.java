/*
 * Builds, on first request, a map from each service type's display name to the service manager for
 * that type. Only REST gets a working manager, taken from the bean provider and wired to the REST
 * service finder bean. OData, SOAP and WebSocket each get their own UnusedServiceManager, which
 * stores nothing and answers queries with empty, false, zero or null results. Later calls return
 * the same map.
 */
package com.zallador.microgateway.deploy;

import com.zallador.apigateway.api.model.GatewayAPI;
import com.zallador.apigateway.api.model.ServiceType;
import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.apigateway.runtime.provider.service.manager.AbstractServiceManager;
import com.zallador.apigateway.runtime.provider.service.rest.RestServiceManager;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.dispatch.RestServiceFinder;
import com.zallador.pg.dispatch.ServicePathTree;
import com.zallador.pg.exceptions.EffectivePolicyException;
import com.zallador.pg.service.Service;
import com.zallador.pg.service.ServiceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceManagers {
    private Map<String,ServiceManager> serviceManagers = null;

    public Map<String,ServiceManager> getServiceManagers() {
        // Built lazily, so the bean lookups in getRestServiceManager run when the map is first
        // asked for, not when this object is created.
        if ( serviceManagers == null ) {
            serviceManagers = new HashMap<>();
            serviceManagers.put( ServiceType.REST.getDisplayName(), getRestServiceManager());
            serviceManagers.put( ServiceType.ODATA.getDisplayName(), new UnusedServiceManager());
            serviceManagers.put( ServiceType.SOAP.getDisplayName(), new UnusedServiceManager());
            serviceManagers.put( ServiceType.WEBSOCKET.getDisplayName(), new UnusedServiceManager());
        }
        return serviceManagers;
    }

    private RestServiceManager getRestServiceManager() {
        // Both beans are fetched by name and cast. The finder is set before the manager is
        // returned, so the map never holds the REST manager without its finder.
        RestServiceManager rm = (RestServiceManager) ConfigProvider.getInstance().getBeanProvider().getBean("restServiceManager");
        RestServiceFinder rf = (RestServiceFinder) ConfigProvider.getInstance().getBeanProvider().getBean("restServiceFinder");
        rm.setServiceFinder(rf);
        return  rm;
    }

    static class UnusedServiceManager extends AbstractServiceManager {
        public void add(Service service) {

        }

        public Service getByUrl(String path) {
            return null;
        }

        public Service get(String name) {
            return null;
        }

        public Collection<Service> getServices() {
            return new ArrayList<>();
        }

        public boolean contains(String name) {
            return false;
        }

        public Service remove(String name, String latestVersionKey, String firstVersionKey) {
            return null;
        }

        public void removeFromTrie(Service service, String latestVersionKey, String firstVersionKey) {

        }

        public void removeFromTrie(Service service, String customUrl, String latestVersionKey, String firstVersionKey) {

        }

        public boolean canHandle(Service service) {
            return false;
        }

        public Enumeration<String> names() {
            return null;
        }

        public int size() {
            return 0;
        }

        public ServicePathTree getServiceTree() {
            return null;
        }

        public void handlePolicyEnforcementsAssociation(Service service, GatewayAPI gatewayAPI) throws EffectivePolicyException {

        }

        public void handlePolicyEnforcementsDisassociation(Service service, GatewayAPI gatewayAPI) throws EffectivePolicyException {

        }

        public void handlePolicyEnforcementsDisassociation(Service service, GatewayAPI gatewayAPI, List<PolicyAction> policyActions) throws EffectivePolicyException {

        }
    }
}
