// Stand-in for the maker's service runtime: creates the runtime service of a GraphQL API.
package com.zallador.apigateway.runtime.provider.service.graphql;

import com.zallador.apigateway.runtime.provider.service.rest.RestServiceFactory;

/**
 * A GraphQL API is called over HTTP like a REST API, so its service is built and managed the same
 * way.
 */
public class GraphQLServiceFactory extends RestServiceFactory {
}
