// Stand-in for the maker's policy runtime: the store of policy action templates.
package com.zallador.pg.policy;

import com.zallador.apigateway.api.model.policy.template.PolicyActionTemplate;

public interface IPolicyTemplatesStore {

    /**
     * Returns the template with this key, or null.
     */
    PolicyActionTemplate getPolicyActionTemplateWithKey(String templateKey);
}
