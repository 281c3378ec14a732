// Stand-in for the maker's API management: the look-up of deployed APIs.
package com.zallador.pg.api;

import com.zallador.apigateway.api.model.GatewayAPI;

public interface IAPIManager {

    GatewayAPI getApi(String apiId);
}
