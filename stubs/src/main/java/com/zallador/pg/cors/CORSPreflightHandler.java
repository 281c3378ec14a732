// Stand-in for the maker's CORS support: handles preflight and cross-origin requests of a service.
package com.zallador.pg.cors;

import com.zallador.pg.dispatch.ServiceFinderMatch;
import com.zallador.pg.rest.RestMessageContext;
import com.zallador.pg.service.Service;

/**
 * Cross-origin handling is a policy of the API (enable CORS). No such policy is enforced here,
 * so no request counts as a preflight, every request is let through, and no CORS headers are
 * added; OPTIONS requests go to the backend like any other.
 */
public class CORSPreflightHandler {

    public CORSPreflightHandler(Service service) {
        // the service carries no CORS policy to read
    }

    /**
     * For an error response; the context may be null when the request failed before it had one.
     */
    public CORSPreflightHandler(RestMessageContext context) {
        // the context's service carries no CORS policy to read
    }

    public boolean isPreflightRequest(String httpMethod) {
        return false;
    }

    /**
     * True when the request may proceed.
     */
    public boolean handleCORSRequest(RestMessageContext context) {
        return true;
    }

    public void validateResourcePath(RestMessageContext context, ServiceFinderMatch match) {
        // no CORS policy, nothing to validate
    }

    public boolean isTransparentCORSRequest(RestMessageContext context) {
        return false;
    }

    public void sendPreflightRequestToNative(RestMessageContext context) {
        // never a preflight
    }

    public void setCORSResponse(RestMessageContext context) {
        // no CORS headers
    }

    public void setCORSResponseForError() {
        // no CORS headers
    }
}
