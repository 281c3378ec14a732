// Stand-in for the maker's policy runtime: the deployment handler that validates the routing endpoints of a service.
package com.zallador.apigateway.runtime.provider.handlers;

import com.zallador.pg.config.IDeploymentHandler;
import com.zallador.pg.service.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the routing policy template keys and the names of their endpoint parameters. The
 * endpoint validation belongs to the maker's runtime; a deployment is accepted as it is.
 */
public class RoutingValidationDeploymentHandler implements IDeploymentHandler {

    private List<String> routingPolicies = new ArrayList<>();
    private List<String> routingEndpointParams = new ArrayList<>();

    public void setRoutingPolicies(List<String> routingPolicies) {
        this.routingPolicies = routingPolicies;
    }

    public void setRoutingEndpointParams(List<String> routingEndpointParams) {
        this.routingEndpointParams = routingEndpointParams;
    }

    @Override
    public void handleDeploy(Service service) {
        // accepted as it is
    }
}
