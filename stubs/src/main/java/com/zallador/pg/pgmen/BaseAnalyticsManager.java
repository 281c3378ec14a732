// Stand-in for the maker's analytics runtime: the default analytics manager attached to each request context.
package com.zallador.pg.pgmen;

import com.zallador.pg.config.IAnalyticsManager;
import com.zallador.pg.rest.RestMessageContext;
import org.apache.synapse.MessageContext;

import java.io.IOException;

/**
 * Analytics manager that records nothing. Building and publishing analytics events is an engine
 * feature the project only hands on, so every step is a no-op.
 */
public class BaseAnalyticsManager implements IAnalyticsManager {

    public BaseAnalyticsManager() {
    }

    @Override
    public void createNewRequestEvent(RestMessageContext context) throws IOException {
        // no event store: nothing to create
    }

    @Override
    public void checkForRejectionByPolicy(RestMessageContext context) {
        // no event store: nothing to check
    }

    @Override
    public void updateResponseEvent(RestMessageContext context) {
        // no event store: nothing to update
    }

    @Override
    public void updateErrorEvent(RestMessageContext context, Exception error) {
        // no event store: nothing to update
    }

    @Override
    public void updateNativeRequestEvent(MessageContext messageContext) {
        // no event store: nothing to update
    }

    @Override
    public void updateNativeResponseEvent(MessageContext messageContext) {
        // no event store: nothing to update
    }
}
