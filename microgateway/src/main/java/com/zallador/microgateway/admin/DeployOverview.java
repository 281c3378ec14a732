/*
 * Builds one indented JSON text that describes what the gateway has deployed: its APIs with
 * endpoints, scopes and policy actions, its applications, global policies, aliases and auth
 * servers. getAPIOverview hands one shared JSONObject to a helper for each section, and each
 * helper adds its own top-level key. The data comes from beans looked up through ConfigProvider,
 * the global Microgateway configuration and the scope manager, and it is read fresh on every call.
 */
package com.zallador.microgateway.admin;

import com.zallador.apigateway.api.model.API;
import com.zallador.apigateway.api.model.alias.Alias;
import com.zallador.apigateway.api.model.alias.AuthServerAlias;
import com.zallador.apigateway.api.model.alias.EndpointAlias;
import com.zallador.apigateway.api.model.alias.SimpleAlias;
import com.zallador.apigateway.api.model.application.Application;
import com.zallador.apigateway.api.model.policy.Policy;
import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.apigateway.api.model.policy.PolicyActionParameter;
import com.zallador.apigateway.api.model.solution.GatewayScope;
import com.zallador.microgateway.deploy.MicrogatewayPolicyObjectProvider;
import com.zallador.microgateway.deploy.MicrogatewayScopeManager;
import com.zallador.microgateway.deploy.PolicyHandlers;
import com.zallador.microgateway.deploy.Stages;
import com.zallador.microgateway.deploy.service.ServiceUtils;
import com.zallador.microgateway.options.IConfiguration;
import com.zallador.microgateway.server.Microgateway;
import com.zallador.pg.application.IApplicationManager;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.policy.PolicyObjectProvider;
import com.zallador.pg.policy.association.IAPIPolicyHandler;
import com.zallador.pg.scope.ScopeInformation;
import com.zallador.pg.scope.ScopeResourceIndex;
import com.zallador.pg.service.IAPIPolicyAssociationStore;
import com.zallador.pg.service.Service;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class DeployOverview {

	/**
	 * JSON key names that more than one section shares; keys used by a single section are written
	 * inline.
	 */
	private static final String JSON_NAME_ID = "id";
	private static final String JSON_NAME_NAME = "name";
	private static final String JSON_NAME_VALUE = "value";
	private static final String JSON_NAME_TYPE = "type";
	private static final String JSON_NAME_DESCRIPTION = "description";
	private static final String JSON_NAME_SCOPES = "scopes";
	/**
	 * Written in place of a missing remote introspection setting or an empty mapped-scope list, so
	 * those fields are never blank.
	 */
	private static final String NONE_IDENTIFIER ="<none>";

	/**
	 * Writes the keys "apis", "applications", "policies", "aliases" and "authserver". "policies"
	 * is left out entirely when the provider has no global policy list.
	 */
	public String getAPIOverview(boolean includeApplications) throws JSONException {
		JSONObject json = new JSONObject();
		getServiceOverview(json);
		getApplicationOverview(json, includeApplications);
		getPolicyOverview(json);
		getAliasOverview(json);
		getAuthServerOverview(json);
		return json.toString(MicrogatewayAdminHandler.JSON_INDENT);
	}

	/**
	 * The bean is cast to the microgateway provider to reach getGlobalPolicies. A provider of any
	 * other class fails with ClassCastException. Each global policy id is resolved through the
	 * policy cache to get its description.
	 */
	private void getPolicyOverview(JSONObject json) throws JSONException {
		PolicyObjectProvider policyObjectProvider = (PolicyObjectProvider) ConfigProvider.getInstance().getBeanProvider().getBean("policyObjectProvider");
		List<JSONObject> policyList = new ArrayList<JSONObject>();
		MicrogatewayPolicyObjectProvider microgatewayPolicyObjectProvider = (MicrogatewayPolicyObjectProvider) policyObjectProvider;
		if (microgatewayPolicyObjectProvider.getGlobalPolicies() != null) {
			for (String policyId : microgatewayPolicyObjectProvider.getGlobalPolicies()) {
				Policy policy = policyObjectProvider.getPolicyFromCache(policyId);
				JSONObject jsonPolicy = new JSONObject();
				policyList.add(jsonPolicy);
				jsonPolicy.put(JSON_NAME_ID, policy.getId());
				jsonPolicy.put(JSON_NAME_DESCRIPTION, policy.getDescription(Locale.getDefault()));
			}
			json.put("policies", policyList);
		}
	}
	
	/**
	 * The "applications" key is always written. When includeApplications is false it holds an
	 * empty array, so a client sees the key either way.
	 */
	private void getApplicationOverview(JSONObject json, boolean includeApplications) throws JSONException {
		List<JSONObject> applicationList = new ArrayList<JSONObject>();
		if (includeApplications) {
	    	IApplicationManager applicationManager = (IApplicationManager) ConfigProvider.getInstance().getBeanProvider().getBean("applicationManager");
	    	for (Application application : applicationManager.getApplications()) {
	    		JSONObject jsonApplication = new JSONObject();
	    		applicationList.add(jsonApplication);
	    		jsonApplication.put(JSON_NAME_NAME, application.getName());
	    		jsonApplication.put(JSON_NAME_ID, application.getApplicationID());
	    		jsonApplication.put(JSON_NAME_DESCRIPTION, application.getDescription());
	    	}
		}
		json.put("applications", applicationList);
	}

	/**
	 * Lists every configured alias. Its "value" comes from getValue, so only simple and endpoint
	 * aliases carry a non-empty value.
	 */
	private void getAliasOverview(JSONObject json) throws JSONException {
		IConfiguration configuration = Microgateway.getGlobalContext().getConfiguration();

		List<JSONObject> aliasList = new ArrayList<JSONObject>();
		for (Alias alias : configuration.getExtendedConfiguration().getAliases()) {
			JSONObject jsonAlias = new JSONObject();
			aliasList.add(jsonAlias);
			jsonAlias.put(JSON_NAME_TYPE, alias.getType());
			jsonAlias.put(JSON_NAME_NAME, alias.getName());
			jsonAlias.put(JSON_NAME_VALUE, getValue(alias));
			jsonAlias.put(JSON_NAME_ID, alias.getId());
			jsonAlias.put(JSON_NAME_DESCRIPTION, alias.getDescription());
		}
		json.put("aliases", aliasList);
	}

	private void getAuthServerOverview(JSONObject json) throws JSONException {
		IConfiguration configuration = Microgateway.getGlobalContext().getConfiguration();

		List<JSONObject> authServerAliases = new ArrayList<JSONObject>();

		for (Alias alias : configuration.getExtendedConfiguration().getSecuritySettings().getAuth_servers()) {
			if (alias instanceof AuthServerAlias) {
				AuthServerAlias authServerAlias = (AuthServerAlias) alias;
				String scopeLine = getScopesAsLine(authServerAlias);
				if (!scopeLine.isEmpty()) {
					JSONObject jsonAlias = new JSONObject();
					authServerAliases.add(jsonAlias);
		
					String mappedScopeLine = getMappedScopeNames(authServerAlias.getName());
		
					jsonAlias.put(JSON_NAME_NAME, authServerAlias.getName());
					jsonAlias.put(JSON_NAME_DESCRIPTION, authServerAlias.getDescription());

					AuthServerAlias.RemoteIntrospectionConfig remoteConfig = authServerAlias.getRemoteIntrospectionConfig();
					jsonAlias.put("clientId", remoteConfig == null ? NONE_IDENTIFIER : remoteConfig.getClientId());
					jsonAlias.put("remoteIntrospection", remoteConfig == null ? NONE_IDENTIFIER : remoteConfig.getIntrospectionEndpoint());
					jsonAlias.put("scopes", scopeLine);
					jsonAlias.put("mappedScopes", mappedScopeLine.isEmpty() ? NONE_IDENTIFIER : mappedScopeLine);
				}
			}
		}
		json.put("authserver", authServerAliases);
	}

	/**
	 * Scans all gateway scopes and collects every required auth scope that points at this auth
	 * server by name. A name is added each time it matches, so duplicates are kept. For example,
	 * two gateway scopes that both need "read" from server A give "read, read".
	 */
	private String getMappedScopeNames(String authServerName) {
		Collection<String> mappedScopeNames = new ArrayList<String>();
		Collection<GatewayScope> gatewayScopes = MicrogatewayScopeManager.getInstance().getGatewayScopes();
		for (GatewayScope gatewayScope: gatewayScopes) {
			List<GatewayScope.AuthServerScope> authScopes = gatewayScope.getRequiredAuthScopes();
			for (GatewayScope.AuthServerScope authScope : authScopes) {
				if (authServerName.equals(authScope.getAuthServerAlias())) {
					mappedScopeNames.add(authScope.getScopeName());
				}
			}
		}
		return toStringList(mappedScopeNames);
	}

	/**
	 * Gives the alias's own scope names joined by ", ", or "" when it has none. The caller uses
	 * that empty result to skip the alias.
	 */
	private String getScopesAsLine(AuthServerAlias authServerAlias) {
		Collection<String> scopeList = new ArrayList<String>();
		List<AuthServerAlias.Scope> scopes = authServerAlias.getScopes();
		for (AuthServerAlias.Scope scope : scopes) {
			scopeList.add(scope.getName());
		}
		return toStringList(scopeList);
	}

	/**
	 * The separator goes before every item except the first. So ["a", "b", "c"] gives "a, b, c",
	 * one item gives the item alone, and an empty collection gives "".
	 */
	private String toStringList(Collection<String> l) {
		StringBuilder sb = new StringBuilder();
		for (String s : l) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * Simple aliases give their value and endpoint aliases give their endpoint URI. Any other
	 * alias type gives an empty string.
	 */
	private String getValue(Alias alias) {
		if (alias instanceof SimpleAlias) {
			return ((SimpleAlias) alias).getValue();
		} else if (alias instanceof EndpointAlias) {
			return ((EndpointAlias) alias).getEndPointURI();
			
		}
		return "";
	}

	/**
	 * Services come in name order from ServiceUtils, and the list keeps that order. Each entry
	 * joins plain service fields with derived data: both endpoints, the scope map, and the
	 * stage-sorted, de-duplicated policy actions.
	 */
	private void getServiceOverview(JSONObject json) throws JSONException {
		Collection<Service> services = ServiceUtils.getServicesSortdByName();
		List<JSONObject> apiList = new ArrayList<JSONObject>();
		for (Service service : services) {
			JSONObject jsonService = new JSONObject();
			apiList.add(jsonService);
			jsonService.put("apiName", service.getApiName());
			jsonService.put("apiVersion", service.getApiVersion());
			jsonService.put("apiDescription", service.getDescription());
			jsonService.put("type", service.getServiceType());
			jsonService.put("systemVersion", service.getSystemVersion());
			jsonService.put(JSON_NAME_ID, service.getApiId());
			jsonService.put("httpEndpoint", getEndpoint(service, "http"));
			jsonService.put("httpsEndpoint", getEndpoint(service, "https"));
			jsonService.put("scopes", getScopes(service));

			List<PolicyAction> policyActions = getPolicyActions(service);
		    List<JSONObject> jsonPolicyActionList = generatePolicyOverview(service,
                    policyActions);
		    jsonService.put("policyActions", jsonPolicyActionList);
		}
		json.put("apis", apiList);
	}

    /**
     * Drops null actions and any action whose id has already been written, so the first occurrence
     * in stage order wins. Parameters are written straight onto the action object under their
     * template keys. The "scope" key is added only when at least one scope of the API contains the
     * action's parent policy.
     */
    private List<JSONObject> generatePolicyOverview(Service service,
            List<PolicyAction> policyActions) throws JSONException {
        List<JSONObject> jsonPolicyActionList = new ArrayList<JSONObject>();
		Set<String> alreadyIncluded = new HashSet<String>();    
		for (PolicyAction policyAction : policyActions) {
			if (null != policyAction && ! alreadyIncluded.contains(policyAction.getId())) {			
				JSONObject jsonPolicy = new JSONObject();
				jsonPolicyActionList.add(jsonPolicy);
				jsonPolicy.put(JSON_NAME_NAME, policyAction.getName(Locale.getDefault()));
				jsonPolicy.put("stageKey", policyAction.getStageKey());
				jsonPolicy.put(JSON_NAME_ID, policyAction.getId());
				jsonPolicy.put("global", getPolicActionGlobalFlags(policyAction));
				jsonPolicy.put(JSON_NAME_DESCRIPTION, policyAction.getDescription(Locale.getDefault()));

				List<PolicyActionParameter> params = policyAction.getParameters();
				for (PolicyActionParameter param : params) {
					handleParameters(param, jsonPolicy, 0);
				}
                String scope = getScope(policyAction, service.getApiId());
                if (scope != null && !scope.isEmpty()) {
                    jsonPolicy.put("scope", scope);
                }
				
				alreadyIncluded.add(policyAction.getId());
			} 
		}
        return jsonPolicyActionList;
    }

	/**
	 * Recursive method to handle parameters and sub parameters
	 */
	private void handleParameters(PolicyActionParameter rootParam, JSONObject jsonRootParam, int depth) throws JSONException {
		// Parameters nested five levels below the action's parameter list are dropped without
		// notice. The top-level parameter runs at depth 0 and its children at depth 1, so a
		// subtree reaching depth 5 adds nothing.
		if (depth >= 5)
			return;

		String name = rootParam.getTemplateKey();

		List<PolicyActionParameter> subParams = rootParam.getParameters();
		if (subParams == null || subParams.isEmpty())
		{
			// A leaf puts its values under its template key, replacing an earlier leaf with the
			// same key on the same parent.
			jsonRootParam.put(name, rootParam.getValues());
		}
		else
		{
			JSONObject jsonObj = new JSONObject();
			for (PolicyActionParameter subParam : subParams) {
				// The increment and decrement around the call give each child depth+1 while the
				// siblings share the parent's depth.
				depth++;
				handleParameters(subParam, jsonObj, depth);
				depth--;
			}
			// accumulate, unlike put, keeps a repeated template key under one parent by gathering
			// the objects into an array instead of overwriting.
			jsonRootParam.accumulate(name, jsonObj);	
		}
	}

	/**
	 * Returns the distinct names of the API's scopes whose index holds the action's parent policy,
	 * in first-seen order and joined by "," with no space. It returns "" when none match.
	 */
	private String getScope(PolicyAction action, String apiId) {
	    
	    IAPIPolicyAssociationStore store = (IAPIPolicyAssociationStore)ConfigProvider.getInstance().getBeanProvider().getBean("apiPolicyAssociationStore");
	    
	    List<ScopeResourceIndex> scopesForAPI = store.getScopesForAPI(apiId);
	    String parentPolicyId = action.getParentPolicyId();
	    List<String> returnScopes = new ArrayList<String>();
	    for ( ScopeResourceIndex index: scopesForAPI) {
	        if (!index.containsPolicy(parentPolicyId)) {
	            continue;
	        }
	        String name = index.getScope().getName();
	        if (! returnScopes.contains(name)) {
	            returnScopes.add(name);
	        }
	    }
	    return String.join(",", returnScopes);
    }
	
	/**
	 * The policy handler is chosen by the API definition's type. Each entry in its scope map
	 * becomes {name, resources}. A resource gets "applicableMethods" only when it lists
	 * operations, so for example ["GET", "POST"] gives "GET, POST".
	 */
	private List<JSONObject> getScopes(Service service) throws JSONException {
	    List<JSONObject> allscopes = new ArrayList<JSONObject>();
        PolicyHandlers policyHandlers = new PolicyHandlers();
        API apiDefinition = service.getGatewayAPI().getApiDefinition();
        IAPIPolicyHandler<?> policyHandler = policyHandlers.getPolicyHandler(apiDefinition.getType());
        Map<String, List<ScopeInformation>> scopeMap = policyHandler.getScopeMap(service.getGatewayAPI());
        for (Map.Entry<String, List<ScopeInformation>> entry: scopeMap.entrySet()) {
            JSONObject object = new JSONObject();
            object.put("name", entry.getKey());
            List<ScopeInformation> scopeInformations = entry.getValue();
            List<JSONObject> allResources = new ArrayList<JSONObject>();
            for (ScopeInformation info: scopeInformations) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("path", info.getResourcePath());
                List<String> supportedOperations = info.getSupportedOperations();
                if (supportedOperations!= null && ! supportedOperations.isEmpty()) {
                    jsonObject.put("applicableMethods", String.join(", ", supportedOperations));
                }
                allResources.add(jsonObject);
            }
            object.put("resources", allResources);
            allscopes.add(object);
        }
	    return allscopes;
	}

	/**
	 * Flattens every list in the API's resource enforcement tree into one list. A null tree gives
	 * an empty list. The same action can appear under several resources, which is why
	 * generatePolicyOverview removes repeats by id.
	 */
	private List<PolicyAction> getPolicyActions(Service service) {
		IAPIPolicyAssociationStore associationStore = (IAPIPolicyAssociationStore) ConfigProvider.getInstance().getBeanProvider().getBean("apiPolicyAssociationStore");
		List<PolicyAction> actions = new ArrayList<PolicyAction>();

		Map<String, List<PolicyAction>> resourceEnforcementForAPI = associationStore.getTreeForAPI(service.getApiId());
		if (null != resourceEnforcementForAPI) {
			Set<Map.Entry<String, List<PolicyAction>>> entries = resourceEnforcementForAPI.entrySet();
			for (Map.Entry<String, List<PolicyAction>> entry : entries) {
				actions.addAll(entry.getValue());
			}
		}
		// Sorts ascending by the stage index of each action's stage key. Collections.sort is
		// stable, so actions in the same stage keep the order the map produced them in.
		Collections.sort(actions, new Comparator<PolicyAction>() {
			@Override
            		public int compare(PolicyAction pa1, PolicyAction pa2) {
				int stage1 = Stages.getStageIndex(pa1.getStageKey());
				int stage2 = Stages.getStageIndex(pa2.getStageKey());
				return stage1 - stage2;
			}
		});
		return actions;
	}

	/**
	 * Returns the text "true" or "false", not a JSON boolean. An action whose parent policy is not
	 * in the cache counts as not global.
	 */
	private String getPolicActionGlobalFlags(PolicyAction policyAction) {
		Policy parentPolicy = getParentPolicy(policyAction);
		if (parentPolicy != null && parentPolicy.isGlobal()) {
			return Boolean.TRUE.toString();
		}
		return Boolean.FALSE.toString();
	}

	private Policy getParentPolicy(PolicyAction policyAction) {
		MicrogatewayPolicyObjectProvider policyObjectProvider = (MicrogatewayPolicyObjectProvider) ConfigProvider.getInstance()
        .getBeanProvider().getBean("policyObjectProvider");
		return policyObjectProvider.getPolicyFromCache(policyAction.getParentPolicyId());
	}

	public String getEndpoint(Service service, String transport) {
		StringBuilder sb = new StringBuilder();
		try {
			IConfiguration configuration = Microgateway.getGlobalContext().getConfiguration();
			String hostname = InetAddress.getLocalHost().getHostName();

			// replaceAll takes a regex, and a single space matches itself literally, so only
			// spaces are encoded and no other characters are.
			String serviceName = service.getApiNameForDeployment().replaceAll(" ", "%20");
			if (!serviceName.isEmpty())
				serviceName = "/" + serviceName; 
			String serviceVersion = service.getApiVersion().replaceAll(" ", "%20");

			final String urlfmt = "%s://%s:%d%s%s/%s";
			// A port of 0 means the transport is off and yields an empty string. A transport other
			// than "http" or "https" also yields "".
			if ("http".equals(transport) && 0 != configuration.getHttpPort()) {					
				String endpoint = String.format(urlfmt, transport, hostname, configuration.getHttpPort(), getBasePath(configuration), serviceName, serviceVersion);
				sb.append(endpoint);
			} else if ("https".equals(transport) && 0 != configuration.getHttpsPort()) {
				String endpoint = String.format(urlfmt, transport, hostname, configuration.getHttpsPort(), getBasePath(configuration), serviceName, serviceVersion);
				sb.append(endpoint);
			}
		} catch (Exception e) {
			// Any failure, such as the local host lookup, is printed and an empty endpoint is
			// returned instead of failing the whole overview.
			System.err.println(e);
		}
		return sb.toString();
	}

	/**
	 * When the empty-base-path flag is set, the configured base path is ignored, so the service
	 * name follows the port directly.
	 */
	private String getBasePath(IConfiguration configuration) {
		return configuration.isEmptyBasePath()?"":configuration.getBasePath();
	}

}
