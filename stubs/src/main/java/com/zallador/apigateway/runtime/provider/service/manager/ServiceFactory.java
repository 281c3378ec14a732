// Stand-in for the maker's service runtime: creates the runtime service of a deployed API.
package com.zallador.apigateway.runtime.provider.service.manager;

import com.zallador.apigateway.api.model.GatewayAPI;
import com.zallador.pg.policy.IPolicySequence;
import com.zallador.pg.service.Service;

public interface ServiceFactory {

    /**
     * @param faultSequence null when the API has no fault sequence of its own
     */
    Service createService(GatewayAPI gatewayAPI, int systemVersion, IPolicySequence inSequence,
            IPolicySequence outSequence, IPolicySequence faultSequence);
}
