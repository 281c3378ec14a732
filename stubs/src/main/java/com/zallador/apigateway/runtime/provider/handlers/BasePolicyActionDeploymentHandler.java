// Stand-in for the maker's policy runtime: the deployment handler that passes deployed policy actions to their scope handlers.
package com.zallador.apigateway.runtime.provider.handlers;

import com.zallador.pg.config.IDeploymentHandler;
import com.zallador.pg.service.Service;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the scope handlers by policy action template key. The handlers' registration work belongs
 * to the maker's monitoring engine, so a deployment changes nothing here.
 */
public class BasePolicyActionDeploymentHandler implements IDeploymentHandler {

    private Map<String, IPolicyActionScopeHandler> policyScopeHandlers = new HashMap<>();

    public void setPolicyScopeHandlers(Map<String, IPolicyActionScopeHandler> policyScopeHandlers) {
        this.policyScopeHandlers = policyScopeHandlers;
    }

    @Override
    public void handleDeploy(Service service) {
        // nothing to register
    }
}
