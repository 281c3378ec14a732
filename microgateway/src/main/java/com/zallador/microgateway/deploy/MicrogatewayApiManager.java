/*
 * Answers API and scope queries from beans that it looks up by name in ConfigProvider's bean
 * provider on every call: "runtimeServiceProvider" for deployed services and
 * "apiPolicyAssociationStore" for scope indexes. getScopesForAPI with a GatewayAPI can narrow the
 * store's result to one named scope. addGlobalPoliciesToAPI hands the global policy names from the
 * MicrogatewayPolicyObjectProvider singleton to BaseScopeUtils, together with a new
 * MicrogatewayPolicyManager. The remaining members return fixed empty lists, empty arrays or null.
 */
package com.zallador.microgateway.deploy;

import com.zallador.apigateway.api.model.APIResponseGatewayEndpoint;
import com.zallador.apigateway.api.model.GatewayAPI;
import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.apigateway.runtime.provider.manager.APIDeploymentManager;
import com.zallador.pg.api.IAPIManager;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.policy.scope.BaseScopeUtils;
import com.zallador.pg.scope.APIPolicyIndex;
import com.zallador.pg.scope.ScopeResourceIndex;
import com.zallador.pg.service.IAPIPolicyAssociationStore;
import com.zallador.pg.service.IApiRuntimeManager;
import com.zallador.pg.service.Service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class MicrogatewayApiManager implements IAPIManager {

	@Override
	public GatewayAPI getApi(String apiId) {
		// The bean is fetched again on each call instead of being held in a field, so whichever
		// runtime provider the bean provider holds at that moment is used.
		APIDeploymentManager deploymentManager = (APIDeploymentManager)ConfigProvider.getInstance().getBeanProvider().getBean("runtimeServiceProvider");
		Service service = deploymentManager.getService(apiId);
		// An API that is not deployed gives null.
		return service == null ? null : service.getGatewayAPI();
	}

	public IApiRuntimeManager getRuntimeServiceProvider() {
		return null;
	}

	/**
	 * Never returns null: a null api or a null list from the store both give an empty list. With a
	 * scopeName, only the first scope with that exact name is kept, so scopes [a, b, a] and "a"
	 * give a one-element list, and no match gives an empty list.
	 */
	public List<ScopeResourceIndex> getScopesForAPI(GatewayAPI api, String scopeName) {
		List<ScopeResourceIndex> scopeList = new ArrayList<ScopeResourceIndex>();
	
		if (api != null) {
			IAPIPolicyAssociationStore apiPolicyAssociationStore = (IAPIPolicyAssociationStore)ConfigProvider.getInstance().getBeanProvider().getBean("apiPolicyAssociationStore");
			scopeList = apiPolicyAssociationStore.getScopesForAPI(api.getId());
	
			if (scopeName != null && scopeList != null) {
				Optional<ScopeResourceIndex> findFirst = scopeList.stream().filter(scope -> scope.getScope().getName().equals(scopeName)).findFirst();
				if (findFirst.isPresent()) {
					// A new list is built here, so the list returned by the store is never
					// changed.
					scopeList = new ArrayList<ScopeResourceIndex>();
					scopeList.add(findFirst.get());
				} else {
					scopeList = new ArrayList<ScopeResourceIndex>();
				}
			}
		}
	
		if (scopeList == null) {
			scopeList = new ArrayList<ScopeResourceIndex>();
		}
	
		return scopeList;
	}

	public List<ScopeResourceIndex> getScopesForAPI(String apiId, String scopeName) {
		return Collections.emptyList();
	}

	public String[] getGatewayEndPoints(GatewayAPI api) throws Exception {
		return new String[] {};
	}

	public List<APIResponseGatewayEndpoint> getGatewayEndPointList(GatewayAPI api) throws Exception{
		return null;
	}

	public void addGlobalPoliciesToAPI(Map<String, List<PolicyAction>> map, String apiId, String globalPolicyApiMethodKey, String resource, String method, APIPolicyIndex index) {
		MicrogatewayPolicyManager policyManager = new MicrogatewayPolicyManager();
		MicrogatewayPolicyObjectProvider policyObjectProvider = MicrogatewayPolicyObjectProvider.getInstance();
		Set<String> globalPolicies = policyObjectProvider.getGlobalPolicies();

		// BaseScopeUtils fills the caller's map in place; nothing is returned.
		BaseScopeUtils.addGlobalPolicyToMethod(map, apiId, globalPolicyApiMethodKey, resource, method, index, policyManager, globalPolicies);
	}
}
