// Stand-in for the maker's common utilities: message helpers shared by gateway components.
package com.zallador.pg.common;

import com.zallador.pg.utils.RuntimeHttpUtils;

import org.apache.synapse.MessageContext;

public final class BaseCommonUtils {

    private BaseCommonUtils() {
    }

    /**
     * The client's Authorization header: the copy kept in "INCOMING_AUTHORIZATION_HEADER" once
     * authentication has taken it off the request headers, otherwise the request header itself.
     */
    public static String getAuthHeader(MessageContext context) {
        Object incoming = context.getProperty("INCOMING_AUTHORIZATION_HEADER");
        return incoming != null ? incoming.toString() : RuntimeHttpUtils.getAuthorizationHeader(context);
    }
}
