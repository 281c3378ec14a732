/*
 * Picks a service factory by type name and builds a new one on each call.
 */
package com.zallador.microgateway.deploy.service;

import com.zallador.apigateway.runtime.provider.service.IServiceFactoryProvider;
import com.zallador.apigateway.runtime.provider.service.graphql.GraphQLServiceFactory;
import com.zallador.apigateway.runtime.provider.service.manager.ServiceFactory;
import com.zallador.apigateway.runtime.provider.service.rest.RestServiceFactory;

public class ServiceFactoryProvider implements IServiceFactoryProvider {

    private static final String REST = "rest";
    private static final String GRAPHQL = "graphql";


    @Override
    public ServiceFactory getServiceFactory(String type) {
        // Calling equals on the constant keeps a null type from throwing, so null simply matches
        // nothing.
        if (REST.equals(type)) {
            return new RestServiceFactory();
        } else if (GRAPHQL.equals(type)) {
            return new GraphQLServiceFactory();
        }
        // Any other type, such as "soap" or a differently cased "REST", gets null, so callers must
        // check the result.
        return null;
    }

}
