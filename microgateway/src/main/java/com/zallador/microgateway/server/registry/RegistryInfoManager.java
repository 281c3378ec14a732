package com.zallador.microgateway.server.registry;

import com.zallador.apigateway.api.model.alias.Alias;
import com.zallador.apigateway.api.model.alias.ServiceRegistryModel;
import com.zallador.microgateway.admin.DeployOverview;
import com.zallador.microgateway.deploy.service.ServiceUtils;
import com.zallador.microgateway.logging.MGLog;
import com.zallador.microgateway.server.util.ConsoleLog;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.service.Service;
import com.zallador.pg.serviceregistry.IServiceRegistry;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds the service registries this Microgateway publishes to, chosen at start from
 * publish.registries. Each deployed API's endpoint (its http URL, else its https URL) is
 * registered through the IServiceRegistry bean named by the registry's kind ("eureka" or
 * "serviceConsul") as the service "{apiName}-{apiVersion}" with the instance id
 * "{host}:{port}:{service}". A registry that fails is logged and skipped; the gateway serves on.
 */
public final class RegistryInfoManager {

    /**
     * Grows with each addAll() until deregister() clears it. Every access goes through the
     * synchronized static methods.
     */
    private static final List<Alias> registries = new ArrayList<>();

    /** What register published, removed again by deregister. */
    private static final List<Published> published = new ArrayList<>();

    private record Published(ServiceRegistryModel registry, IServiceRegistry client, String id, String name) {
    }

    private RegistryInfoManager() {
    }

    public static synchronized void addAll(Collection<Alias> registryAliases) {
        registries.addAll(registryAliases);
    }

    /**
     * Runs on its own thread at start.
     */
    public static synchronized void register() {
        DeployOverview overview = new DeployOverview();
        for (Alias alias : registries) {
            ServiceRegistryModel registry = (ServiceRegistryModel) alias;
            // A null kind skips the bean lookup. A null kind, a missing bean or a bean of another
            // type gets a warning, and that registry is skipped.
            Object bean = registry.getKind() == null ? null : ConfigProvider.getInstance().getBeanProvider().getBean(registry.getKind());
            if (!(bean instanceof IServiceRegistry client)) {
                ConsoleLog.outWithWarningPrefix("Service registry \"" + registry.getName() + "\": unknown kind \"" + registry.getKind() + "\" (eureka or serviceConsul)");
                continue;
            }
            for (Service service : ServiceUtils.getServicesSortdByName()) {
                String httpEndpoint = overview.getEndpoint(service, "http");
                // An empty http endpoint falls back to the https one.
                URI endpoint = URI.create(httpEndpoint.isEmpty() ? overview.getEndpoint(service, "https") : httpEndpoint);
                // Characters other than letters, digits, dots and hyphens become hyphens, so "Pet
                // Store" with version "1.0" gives "Pet-Store-1.0".
                String name = (service.getApiName() + "-" + service.getApiVersion()).replaceAll("[^A-Za-z0-9.-]", "-");
                // The port is -1 when the endpoint URI gives none.
                String id = endpoint.getHost() + ":" + endpoint.getPort() + ":" + name;
                try {
                    client.register(registry, id, name, endpoint);
                    // Only registrations that succeeded are recorded, so deregister() never tries
                    // to remove a failed one.
                    published.add(new Published(registry, client, id, name));
                    ConsoleLog.outWithPrefix("API \"" + name + "\" published to service registry \"" + registry.getName() + "\"");
                } catch (Exception e) {
                    MGLog.getLogger().errorStackTrace("service registry publishing error", e);
                    ConsoleLog.outWithWarningPrefix("Service registry \"" + registry.getName() + "\": publishing API \"" + name + "\" failed with " + e);
                }
            }
        }
    }

    /**
     * Runs at shutdown, possibly twice; removes what register published and forgets the selected
     * registries.
     */
    public static synchronized void deregister() {
        // A failed removal is logged and the loop goes on. Both lists are cleared regardless, so a
        // second call does nothing.
        for (Published service : published) {
            try {
                service.client().deregister(service.registry(), service.id(), service.name());
            } catch (Exception e) {
                MGLog.getLogger().errorStackTrace("service registry removal error", e);
                ConsoleLog.outWithWarningPrefix("Service registry \"" + service.registry().getName() + "\": removing API \"" + service.name() + "\" failed with " + e);
            }
        }
        published.clear();
        registries.clear();
    }
}
