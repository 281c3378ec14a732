// Stand-in for the maker's gateway runtime: a service registry the gateway can publish its APIs to.
package com.zallador.pg.serviceregistry;

import com.zallador.apigateway.api.model.alias.ServiceRegistryModel;

import java.io.IOException;
import java.net.URI;

/**
 * A service registry client, held by the gateway as a bean. Both calls throw when the registry
 * cannot be reached or does not accept the call.
 */
public interface IServiceRegistry {

    /**
     * Registers the service endpoint at the registry as an instance with the given id of the
     * service with the given name.
     */
    void register(ServiceRegistryModel registry, String id, String name, URI endpoint) throws IOException, InterruptedException;

    void deregister(ServiceRegistryModel registry, String id, String name) throws IOException, InterruptedException;
}
