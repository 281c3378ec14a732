// Stand-in for the maker's API management: updates an API's design-time policy actions.
package com.zallador.pg.api;

import com.zallador.apigateway.api.model.GatewayAPI;

public interface IAPIDesigntimePolicyActionUpdater {

    void updateAPIDesignTimePolicyAction(GatewayAPI api) throws Exception;
}
