package com.zallador.microgateway.deploy.service;

import com.zallador.apigateway.runtime.provider.manager.APIDeploymentManager;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.service.Service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ServiceUtils {
    private ServiceUtils(){}
    /**
     * This will give you all the services that are deployed
     * @return collection of Service
     */
    public static Collection<Service> getServices() {
        // Looks up the deployment manager bean on every call rather than caching it, so the
        // current bean from the provider is always used.
        APIDeploymentManager  deploymentManager = (APIDeploymentManager) ConfigProvider.getInstance().getBeanProvider().getBean("runtimeServiceProvider");
        return deploymentManager.getServices();
    }

    /**
     * Get service object using its id
     * @param apiId
     * @return pg service object
     */
    public static Service getService(String apiId) {
        APIDeploymentManager  deploymentManager = (APIDeploymentManager) ConfigProvider.getInstance().getBeanProvider().getBean("runtimeServiceProvider");
        return deploymentManager.getService(apiId);
    }

    /**
     * This will give you all the services that are deployed in sorted way,
     * Sorting mechanism: It will sort based on Service Name and then by Version
     * @return sorted collection of Service
     */
    public static Collection<Service> getServicesSortdByName(){
        // Copies into a new list so sorting never reorders the manager's own collection.
        List<Service> services = new ArrayList<>(getServices());
        Collections.sort(services, new Comparator<Service>() {
            @Override
            public int compare(Service srv1, Service srv2) {
                // Null names and versions compare as empty strings, so they sort before any
                // non-empty value instead of throwing.
                int cmp = ensureString(srv1.getApiName()).compareTo(ensureString(srv2.getApiName()));
                if (cmp == 0){
                    // Versions are compared as plain strings, so "10" sorts before "9".
                    return ensureString(srv1.getApiVersion()).compareTo(ensureString(srv2.getApiVersion()));
                }
                return cmp;
            }
            private String ensureString(String s) {
                return s == null ? "" : s;
            }
        });
        return services;
    }
}
