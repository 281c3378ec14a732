// Stand-in for the maker's service runtime: the manager of the deployed REST services.
package com.zallador.apigateway.runtime.provider.service.rest;

import com.zallador.apigateway.api.model.ServiceType;
import com.zallador.apigateway.runtime.provider.service.manager.AbstractServiceManager;
import com.zallador.pg.dispatch.RestServiceFinder;
import com.zallador.pg.dispatch.ServiceFinderMatch;
import com.zallador.pg.dispatch.ServicePathTree;
import com.zallador.pg.service.Service;

/**
 * Keeps the REST services and registers each one's {name}/{version} path, mapped to its API id, in
 * the service finder's tree. Without a finder, services are kept but cannot be found by URL.
 */
public class RestServiceManager extends AbstractServiceManager {

    private RestServiceFinder serviceFinder;

    public void setServiceFinder(RestServiceFinder serviceFinder) {
        this.serviceFinder = serviceFinder;
    }

    @Override
    public void add(Service service) {
        super.add(service);
        if (serviceFinder != null) {
            serviceFinder.getServiceTree().add(service.getApiNameForDeployment(), service.getApiVersion(), service.getApiId());
        }
    }

    @Override
    public Service getByUrl(String path) {
        if (serviceFinder == null) {
            return null;
        }
        ServiceFinderMatch match = serviceFinder.findServiceFromURL(path);
        return get(match.getServiceKey());
    }

    @Override
    public void removeFromTrie(Service service, String latestVersionKey, String firstVersionKey) {
        if (serviceFinder != null && service != null) {
            serviceFinder.getServiceTree().remove(service.getApiNameForDeployment(), service.getApiVersion(), service.getApiId());
        }
    }

    /**
     * Custom URLs are not registered, so this removes the service's regular path.
     */
    @Override
    public void removeFromTrie(Service service, String customUrl, String latestVersionKey, String firstVersionKey) {
        removeFromTrie(service, latestVersionKey, firstVersionKey);
    }

    @Override
    public boolean canHandle(Service service) {
        return service != null && service.getServiceType() == ServiceType.REST;
    }

    /**
     * The finder's tree, or null without a finder.
     */
    @Override
    public ServicePathTree getServiceTree() {
        return serviceFinder == null ? null : serviceFinder.getServiceTree();
    }
}
