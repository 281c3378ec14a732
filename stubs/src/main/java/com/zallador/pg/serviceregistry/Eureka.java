// Stand-in for the maker's gateway runtime: the registry client for one kind of service discovery server.
package com.zallador.pg.serviceregistry;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zallador.apigateway.api.model.alias.ServiceRegistryModel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;

/**
 * Held as the "eureka" bean. Uses the Eureka REST API below the registry URL: an instance of the
 * app named after the service is registered with POST apps/{app} and deleted with
 * DELETE apps/{app}/{instanceId}.
 */
public class Eureka implements IServiceRegistry {

    private final ObjectMapper mapper = new ObjectMapper();

    @Override
    public void register(ServiceRegistryModel registry, String id, String name, URI endpoint) throws IOException, InterruptedException {
        ObjectNode instance = mapper.createObjectNode().put("instanceId", id).put("app", name).put("vipAddress", name)
                .put("hostName", endpoint.getHost()).put("ipAddr", InetAddress.getByName(endpoint.getHost()).getHostAddress())
                .put("status", "UP").put("homePageUrl", endpoint.toString());
        instance.putObject("port").put("$", endpoint.getPort()).put("@enabled", "true");
        instance.putObject("dataCenterInfo").put("@class", "com.netflix.appinfo.InstanceInfo$DefaultDataCenterInfo").put("name", "MyOwn");
        RegistryRequests.send("POST", registry.getUrl() + "/apps/" + name, mapper.createObjectNode().set("instance", instance).toString());
    }

    @Override
    public void deregister(ServiceRegistryModel registry, String id, String name) throws IOException, InterruptedException {
        RegistryRequests.send("DELETE", registry.getUrl() + "/apps/" + name + "/" + id, null);
    }
}
