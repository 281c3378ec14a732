package com.zallador.microgateway.options.yaml.model;

import com.zallador.microgateway.server.util.Strings;

/**
 * The downloads section: comma separated ids of the assets to download from API Gateway at start.
 * Each value is never null ("" means none), since every start tests them with isEmpty.
 */
public class Downloads {
    /**
     * Defaults of "" mean nothing is downloaded when the section or a key is missing; the setters
     * map null to "" too.
     */
    private String apis = "";
    private String applications = "";
    private String policies = "";

    public String getApis() {
        return apis;
    }

    public void setApis(String apis) {
        this.apis = Strings.nonNull(apis);
    }

    public String getApplications() {
        return applications;
    }

    public void setApplications(String applications) {
        this.applications = Strings.nonNull(applications);
    }

    public String getPolicies() {
        return policies;
    }

    public void setPolicies(String policies) {
        this.policies = Strings.nonNull(policies);
    }
}
