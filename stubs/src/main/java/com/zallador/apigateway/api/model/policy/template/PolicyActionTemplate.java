// Stand-in for the maker's gateway API model: the template a policy action is configured from.
package com.zallador.apigateway.api.model.policy.template;

/**
 * A policy action template, as handed out by the policy templates store.
 */
public class PolicyActionTemplate {
}
