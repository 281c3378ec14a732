// Stand-in for the maker's common utilities: helpers on API models.
package com.zallador.pg.utils;

import com.zallador.apigateway.api.model.GatewayAPI;

public final class ApiUtils {

    private ApiUtils() {
    }

    /**
     * The base path the API's definition declares for its resources, without slashes around it.
     * The API model read from archives here holds no base path, so it is empty ("").
     */
    public static String getBasePathFromAPI(GatewayAPI api) {
        return "";
    }
}
