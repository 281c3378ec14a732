// Stand-in for the maker's mediation library: how the access mediators refuse a call.
package com.zallador.pg.mediators.factory;

import com.zallador.pg.exceptions.IExceptionProvider;
import com.zallador.pg.exceptions.IExceptionProvider.ExceptionType;

import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.synapse.MessageContext;

final class PolicyRefusal {

    private PolicyRefusal() {
    }

    /**
     * Sets the HTTP status of the answer and returns the policy violation that the registered
     * exception provider makes for the message key; the API's name (the "proxy.name" property)
     * is the first message parameter. Fault handling writes the exception's message as the body.
     */
    static RuntimeException refuse(MessageContext synCtx, int status, String key, Object detail) {
        synCtx.setProperty(HTTPConstants.MC_HTTP_STATUS_CODE, status);
        return IExceptionProvider.inst().getException(ExceptionType.POLICY_VOILATION_EXCEPTION, null, key,
                new Object[] { synCtx.getProperty("proxy.name"), detail }, PolicyRefusal.class.getClassLoader());
    }
}
