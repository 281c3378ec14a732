// Stand-in for the maker's gateway API model: the mapping of mesh deployments to APIs.
package com.zallador.apigateway.api.model.appmesh;

/**
 * Which APIs belong to which mesh deployment.
 */
public class DeploymentAPIMap {
}
