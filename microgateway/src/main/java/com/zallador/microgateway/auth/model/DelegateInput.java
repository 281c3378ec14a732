package com.zallador.microgateway.auth.model;

/**
 * Request to API-Gateway to authenticate a user, sent as JSON: userid, password (Base64 encoded
 * by the caller), domain and includeGroups.
 */
public class DelegateInput {

    private String userid;
    /**
     * Kept exactly as set. This class neither encodes nor decodes the password.
     */
    private String password;
    private String domain;
    /**
     * This is a primitive, so it reads false until set and can never be null.
     */
    private boolean includeGroups;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean isIncludeGroups() {
        return includeGroups;
    }

    public void setIncludeGroups(boolean includeGroups) {
        this.includeGroups = includeGroups;
    }
}
