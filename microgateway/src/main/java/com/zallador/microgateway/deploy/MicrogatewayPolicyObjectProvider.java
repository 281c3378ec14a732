/*
 * Holds policies and policy actions in two in-memory HashMaps keyed by id. Callers reach it as the
 * bean named policyObjectProvider rather than through a static field. addPolicy and
 * addPolicyAction fill the maps. Every getter, including the persistence variants, reads those
 * same maps, and getGlobalPolicies scans the stored policies for the global ones.
 */
package com.zallador.microgateway.deploy;

import com.zallador.apigateway.api.model.policy.Policy;
import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.policy.PolicyObjectProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class is implemented as a singleton class to provide global access to
 * PolicyAction and Policy artifacts.
 */
public class MicrogatewayPolicyObjectProvider implements PolicyObjectProvider {
	

	private Map<String, PolicyAction> policyActionMap = new HashMap<String, PolicyAction>();
	
	private Map<String,Policy> policyMap = new HashMap<String, Policy>();

	public MicrogatewayPolicyObjectProvider() {

	}

	public static MicrogatewayPolicyObjectProvider getInstance() {
		// Each call asks the bean provider again, so whether callers share one instance depends on
		// how that bean is registered.
		return (MicrogatewayPolicyObjectProvider) ConfigProvider.getInstance().getBeanProvider().getBean("policyObjectProvider");
	}

	public void addPolicyAction(String policyActionId, PolicyAction policyAction) {
		// Putting under an id that already exists replaces the earlier action.
		policyActionMap.put(policyActionId, policyAction);
	}
	
	public void addPolicy(String policyID, Policy policy){
		policyMap.put(policyID, policy);
	}
	
	public PolicyAction getPolicyActionFromPersistence(String policyActionId) {
		// There is no separate store, so a persistence lookup gives exactly the cache result.
		return getPolicyActionFromCache(policyActionId);
	}

	public Policy getPolicyFromPersistence(String policyID) {
		return getPolicyFromCache(policyID);
	}

	@Override
	public Policy getPolicyFromCache(String policyID) {
		return policyMap.get(policyID);
	}
	public PolicyAction getPolicyActionFromCache(String policyActionId){
		return policyActionMap.get(policyActionId);
	}
	public Set<String> getGlobalPolicies() {
		// Builds a new set on each call. For example, stored policies A (global) and B (not
		// global) give a set holding only A's id, and an empty map gives an empty set.
		Set<String> globalPolicies = new HashSet<String>();
		Collection<Policy> policies = policyMap.values();
		for(Policy policy :policies){
			if(policy.isGlobal()){
				globalPolicies.add(policy.getId());
			}
		}
		return globalPolicies;
	}

}
