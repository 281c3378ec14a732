// Stand-in for the maker's policy runtime: the policy association handler of REST APIs.
package com.zallador.apigateway.runtime.provider.service.rest;

import com.zallador.apigateway.api.model.API;
import com.zallador.apigateway.api.model.GatewayAPI;
import com.zallador.pg.policy.association.IAPIPolicyHandler;
import com.zallador.pg.scope.ScopeInformation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scopes of REST APIs are not computed by this stand-in, so every API has an empty scope map.
 */
public class RestAPIPolicyHandler implements IAPIPolicyHandler<API> {

    @Override
    public Map<String, List<ScopeInformation>> getScopeMap(GatewayAPI gatewayAPI) {
        return new HashMap<>();
    }
}
