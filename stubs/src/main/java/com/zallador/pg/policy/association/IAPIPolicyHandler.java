// Stand-in for the maker's policy runtime: the per-API-type handler of policy associations.
package com.zallador.pg.policy.association;

import com.zallador.apigateway.api.model.GatewayAPI;
import com.zallador.pg.scope.ScopeInformation;

import java.util.List;
import java.util.Map;

/**
 * @param <T> the API definition type the handler works on
 */
public interface IAPIPolicyHandler<T> {

    /**
     * The API's scopes by name, each with the resources it covers. Never null.
     */
    Map<String, List<ScopeInformation>> getScopeMap(GatewayAPI gatewayAPI);
}
