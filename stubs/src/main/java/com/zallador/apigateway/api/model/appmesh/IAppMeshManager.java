// Stand-in for the maker's gateway API model: the manager of service mesh configurations.
package com.zallador.apigateway.api.model.appmesh;

/**
 * Manages app mesh configurations; the gateway registers its implementation as a bean.
 */
public interface IAppMeshManager {
}
