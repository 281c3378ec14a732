// Stand-in for the maker's policy runtime: a listener for policy actions enforced within a scope at deployment.
package com.zallador.apigateway.runtime.provider.handlers;

public interface IPolicyActionScopeHandler {
}
