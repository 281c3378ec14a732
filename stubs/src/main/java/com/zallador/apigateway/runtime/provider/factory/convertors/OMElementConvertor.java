// Stand-in for the maker's policy runtime: converts a policy action into the XML its mediator factory reads.
package com.zallador.apigateway.runtime.provider.factory.convertors;

import com.zallador.apigateway.api.model.policy.PolicyAction;

import org.apache.axiom.om.OMElement;

/**
 * The convertor of one policy action template.
 */
public interface OMElementConvertor {

    /**
     * The Synapse XML of the action's mediator; null for the actions whose mediation the
     * stand-in does not rebuild.
     */
    default OMElement convert(PolicyAction policyAction) {
        return null;
    }
}
