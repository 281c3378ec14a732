package com.zallador.microgateway.cli;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The admin "assets" JSON as far as the details view shows it: APIs with their endpoints and
 * policy actions, and applications. Other keys are ignored; absent arrays and endpoints are
 * empty, never null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DetailsPayload {
  /**
   * These empty defaults stay when the key is missing, so callers can loop without null checks.
   */
  private API[] apis = new API[0];
  private APPLICATION[] applications = new APPLICATION[0];

  public API[] getApis() {
    return apis;
  }

  public APPLICATION[] getApplications() {
    return applications;
  }

  /**
   * There are no setters; with Jackson's default settings a getter is what makes each private
   * field bindable, so dropping one silently ignores that key.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class API {
    /**
     * No defaults here: these stay null when the JSON omits them.
     */
    private String apiName;
    private String apiVersion;
    private String httpEndpoint = "";
    private String httpsEndpoint = "";
    private POLICYACTION[] policyActions = new POLICYACTION[0];

    public String getApiName() {
      return apiName;
    }

    public String getApiVersion() {
      return apiVersion;
    }

    public String getHttpEndpoint() {
      return httpEndpoint;
    }

    public String getHttpsEndpoint() {
      return httpsEndpoint;
    }

    public POLICYACTION[] getPolicyActions() {
      return policyActions;
    }
  }

  /**
   * A policy action; besides its name and global flag ("true"/"false") the JSON holds its
   * parameters, which are ignored here.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class POLICYACTION {
    private String name;
    /**
     * Kept as text, so compare with "true" and not as a boolean.
     */
    private String global;

    public String getName() {
      return name;
    }

    public String getGlobal() {
      return global;
    }
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class APPLICATION {
    private String name;

    public String getName() {
      return name;
    }
  }
}
