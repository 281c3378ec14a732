// Stand-in for the maker's service runtime: creates the runtime service of a REST API.
package com.zallador.apigateway.runtime.provider.service.rest;

import com.zallador.apigateway.api.model.GatewayAPI;
import com.zallador.apigateway.api.model.ServiceType;
import com.zallador.apigateway.runtime.provider.service.manager.ServiceFactory;
import com.zallador.pg.policy.IPolicySequence;
import com.zallador.pg.service.Service;

/**
 * The service is reached under the API name, or without a name segment when the API is deployed
 * under its resource path (the gateway's ignore-API-name mode).
 */
public class RestServiceFactory implements ServiceFactory {

    @Override
    public Service createService(GatewayAPI gatewayAPI, int systemVersion, IPolicySequence inSequence,
            IPolicySequence outSequence, IPolicySequence faultSequence) {
        String nameForDeployment = gatewayAPI.isTakeResourcePathAsName() ? "" : gatewayAPI.getApiName();
        return new Service(gatewayAPI, ServiceType.REST, nameForDeployment, systemVersion,
                inSequence, outSequence, faultSequence);
    }
}
