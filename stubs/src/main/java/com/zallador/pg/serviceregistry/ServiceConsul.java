// Stand-in for the maker's gateway runtime: the registry client for another kind of service catalog.
package com.zallador.pg.serviceregistry;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zallador.apigateway.api.model.alias.ServiceRegistryModel;

import java.io.IOException;
import java.net.URI;

/**
 * Held as the "serviceConsul" bean. Uses the Consul agent API at the registry URL: the service is
 * registered with PUT /v1/agent/service/register (its endpoint URL in the service meta "url") and
 * removed with PUT /v1/agent/service/deregister/{id}.
 */
public class ServiceConsul implements IServiceRegistry {

    private final ObjectMapper mapper = new ObjectMapper();

    @Override
    public void register(ServiceRegistryModel registry, String id, String name, URI endpoint) throws IOException, InterruptedException {
        ObjectNode service = mapper.createObjectNode().put("ID", id).put("Name", name)
                .put("Address", endpoint.getHost()).put("Port", endpoint.getPort());
        service.putObject("Meta").put("url", endpoint.toString());
        RegistryRequests.send("PUT", registry.getUrl() + "/v1/agent/service/register", service.toString());
    }

    @Override
    public void deregister(ServiceRegistryModel registry, String id, String name) throws IOException, InterruptedException {
        RegistryRequests.send("PUT", registry.getUrl() + "/v1/agent/service/deregister/" + id, null);
    }
}
