// Stand-in for the maker's gateway API model: the details of the gateway this process reports as.
package com.zallador.apigateway.api.model.microgateway;

/**
 * Singleton holding the kind of source gateway and its details (a JSON text) for events.
 */
public final class GatewayDetails {

    private static final GatewayDetails INSTANCE = new GatewayDetails();

    private volatile String sourceGateway;

    private volatile String sourceGatewayDetails;

    private GatewayDetails() {
    }

    public static GatewayDetails getInstance() {
        return INSTANCE;
    }

    /**
     * Null until set.
     */
    public String getSourceGateway() {
        return sourceGateway;
    }

    public void setSourceGateway(String sourceGateway) {
        this.sourceGateway = sourceGateway;
    }

    public void setSourceGatewayDetails(String sourceGatewayDetails) {
        this.sourceGatewayDetails = sourceGatewayDetails;
    }
}
