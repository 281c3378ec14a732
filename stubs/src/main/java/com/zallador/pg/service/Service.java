// Stand-in for the maker's service runtime: a deployed API with its policy sequences.
package com.zallador.pg.service;

import com.zallador.apigateway.api.model.GatewayAPI;
import com.zallador.apigateway.api.model.ServiceType;
import com.zallador.pg.dispatch.ServiceFinderMatch;
import com.zallador.pg.policy.IPolicySequence;
import com.zallador.pg.rest.RestMessageContext;

import org.apache.synapse.MessageContext;

/**
 * A deployed API: the API model, its service type, the name it is reached under and the in, out
 * and fault sequences built from its policy actions at deployment. The sequences are the same for
 * every invocation.
 */
public class Service {

    private final GatewayAPI gatewayAPI;
    private final ServiceType serviceType;
    private final String apiNameForDeployment;
    private final int systemVersion;
    private final IPolicySequence inSequence;
    private final IPolicySequence outSequence;
    private final IPolicySequence faultSequence;

    /**
     * @param faultSequence may be null when the API defines no fault handling of its own
     */
    public Service(GatewayAPI gatewayAPI, ServiceType serviceType, String apiNameForDeployment,
            int systemVersion, IPolicySequence inSequence, IPolicySequence outSequence, IPolicySequence faultSequence) {
        this.gatewayAPI = gatewayAPI;
        this.serviceType = serviceType;
        this.apiNameForDeployment = apiNameForDeployment;
        this.systemVersion = systemVersion;
        this.inSequence = inSequence;
        this.outSequence = outSequence;
        this.faultSequence = faultSequence;
    }

    public GatewayAPI getGatewayAPI() {
        return gatewayAPI;
    }

    public String getApiId() {
        return gatewayAPI.getId();
    }

    public String getApiName() {
        return gatewayAPI.getApiName();
    }

    public String getApiVersion() {
        return gatewayAPI.getApiVersion();
    }

    /**
     * The name segment of the service URL ({basePath}/{name}/{version}/...); may be empty.
     */
    public String getApiNameForDeployment() {
        return apiNameForDeployment;
    }

    /**
     * The API model carries no description, so this is null.
     */
    public String getDescription() {
        return null;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    /**
     * Starts at 1 and grows by one each time an API with the same id is deployed again.
     */
    public int getSystemVersion() {
        return systemVersion;
    }

    public IPolicySequence getInsequenceForCurrentInvoke(MessageContext messageContext) {
        return inSequence;
    }

    public IPolicySequence getOutsequenceForCurrentInvoke(MessageContext messageContext) {
        return outSequence;
    }

    /**
     * Null when the API has no fault sequence of its own.
     */
    public IPolicySequence getFaultsequenceForCurrentInvoke(MessageContext messageContext) {
        return faultSequence;
    }

    /**
     * Checks the requested resource and method against the API definition. This stand-in keeps no
     * resource model, so every resource and method is accepted.
     */
    public void validateResource(RestMessageContext messageContext, ServiceFinderMatch finderMatch, String httpMethod) {
        // every resource is accepted
    }
}
