// Stand-in for the maker's gateway API model: the kinds of deployed services.
package com.zallador.apigateway.api.model;

/**
 * Service kinds; the display name is the lower-case key the service managers are registered under.
 */
public enum ServiceType {
    REST("rest"),
    ODATA("odata"),
    SOAP("soap"),
    WEBSOCKET("websocket");

    private final String displayName;

    ServiceType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
