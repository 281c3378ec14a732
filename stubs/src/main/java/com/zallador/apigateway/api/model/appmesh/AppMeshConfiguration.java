// Stand-in for the maker's gateway API model: the configuration of one service mesh deployment.
package com.zallador.apigateway.api.model.appmesh;

/**
 * An app mesh configuration entry.
 */
public class AppMeshConfiguration {
}
