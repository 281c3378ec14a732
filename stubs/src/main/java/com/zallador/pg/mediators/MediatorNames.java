// Stand-in for the maker's mediation library: readable names of built-in policies, used in messages.
package com.zallador.pg.mediators;

public enum MediatorNames {
    LOG_SLA("Monitor Service Level Agreement"),
    ROUTING_THROTTLING("Traffic Optimization"),
    LOG_INVOCATION("Log Invocation");

    private final String name;

    MediatorNames(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
