// Stand-in for the maker's service runtime: picks the service factory for an API definition type.
package com.zallador.apigateway.runtime.provider.service;

import com.zallador.apigateway.runtime.provider.service.manager.ServiceFactory;

public interface IServiceFactoryProvider {

    /**
     * Returns null for a type without a factory.
     */
    ServiceFactory getServiceFactory(String type);
}
