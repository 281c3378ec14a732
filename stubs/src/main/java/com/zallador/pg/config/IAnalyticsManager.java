// Stand-in for the maker's analytics runtime: the per-request analytics event recorder.
package com.zallador.pg.config;

import com.zallador.pg.rest.RestMessageContext;

import java.io.IOException;

import org.apache.synapse.MessageContext;

/**
 * Records the analytics events of one request: the request event, the native (backend) call,
 * the response and errors; it may also reject the request by policy.
 */
public interface IAnalyticsManager {

    void createNewRequestEvent(RestMessageContext context) throws IOException;

    void checkForRejectionByPolicy(RestMessageContext context);

    void updateNativeRequestEvent(MessageContext context);

    void updateNativeResponseEvent(MessageContext context);

    void updateResponseEvent(RestMessageContext context);

    void updateErrorEvent(RestMessageContext context, Exception e);
}
