// Stand-in for the maker's service runtime: lookup of deployed services at request time.
package com.zallador.pg.service;

import com.zallador.apigateway.api.model.ServiceType;

public interface IApiRuntimeManager {

    /**
     * Returns the service of this type registered under the service key (the API id), or null.
     */
    Service getService(String serviceKey, ServiceType serviceType);
}
