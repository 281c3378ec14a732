// Stand-in for the maker's policy runtime: the rules for which attributes and operations a policy scope may use.
package com.zallador.pg.policy.scope.filter;

import java.util.List;
import java.util.Map;

public class AttributeVerifier {

    private Map<String, List<String>> attributeFilterMap;
    private Map<String, List<String>> attributeOperationMap;
    private List<String> operationNotAllowedAttributes;

    /**
     * Scope kind (e.g. "API") to the attributes it may use.
     */
    public void setAttributeFilterMap(Map<String, List<String>> attributeFilterMap) {
        this.attributeFilterMap = attributeFilterMap;
    }

    /**
     * Operation (e.g. "EQUALS") to the attributes it may be applied to.
     */
    public void setAttributeOperationMap(Map<String, List<String>> attributeOperationMap) {
        this.attributeOperationMap = attributeOperationMap;
    }

    public void setOperationNotAllowedAttributes(List<String> operationNotAllowedAttributes) {
        this.operationNotAllowedAttributes = operationNotAllowedAttributes;
    }
}
