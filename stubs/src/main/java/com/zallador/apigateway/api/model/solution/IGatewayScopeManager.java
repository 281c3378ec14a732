// Stand-in for the maker's gateway API model: the store of gateway scopes.
package com.zallador.apigateway.api.model.solution;

/**
 * Looks gateway scopes up by id and updates them.
 */
public interface IGatewayScopeManager {

    /**
     * The scope with the id, or null.
     */
    GatewayScope getGatewayScope(String id);

    /**
     * Updates a stored scope; returns this manager.
     */
    IGatewayScopeManager updateGatewayScope(GatewayScope scope);
}
