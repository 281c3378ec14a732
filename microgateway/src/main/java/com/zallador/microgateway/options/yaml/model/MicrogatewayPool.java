package com.zallador.microgateway.options.yaml.model;

/**
 * The microgatewayPool section: the pool this Microgateway registers in at API Gateway.
 */
public class MicrogatewayPool {
    /**
     * Both values stay null when unset; this class sets no default and does not check the name.
     */
    private String microgatewayPoolName;
    private String microgatewayPoolDescription;

    public String getMicrogatewayPoolName() {
        return microgatewayPoolName;
    }

    public void setMicrogatewayPoolName(String microgatewayPoolName) {
        this.microgatewayPoolName = microgatewayPoolName;
    }

    public String getMicrogatewayPoolDescription() {
        return microgatewayPoolDescription;
    }

    public void setMicrogatewayPoolDescription(String microgatewayPoolDescription) {
        this.microgatewayPoolDescription = microgatewayPoolDescription;
    }
}
