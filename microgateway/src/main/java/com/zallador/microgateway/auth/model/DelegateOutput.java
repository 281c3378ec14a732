/*
 * Jackson binds the API Gateway's authenticate response to this object. The string fields start
 * empty and their setters pass values through Strings.nonNull. The list getters return an empty
 * list when nothing was set, so AuthCacheData can wrap them without a null check.
 */
package com.zallador.microgateway.auth.model;

import com.zallador.microgateway.server.util.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * Response from API-Gateway
 *
 */
public class DelegateOutput {
	
    private String status = "";
    private String user = "";
    private String type = "";
    private String expires = "";
    /**
     * Stays null when the response has no such field; the getter substitutes an empty list.
     */
    private List<String> accessProfiles;
    private List<String> groups;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = Strings.nonNull(status);
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = Strings.nonNull(user);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = Strings.nonNull(type);
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = Strings.nonNull(expires);
    }

    @Override
    public String toString() {
    	// Used in trace output. It leaves out status and both lists.
    	return "user: " + user + ", type: " + type + ", expires: " + expires;
    }

    public List<String> getAccessProfiles() {
    	// A new list is returned on each call while unset, so additions to it are not kept.
    	if (accessProfiles == null) return new ArrayList<>();
    	return accessProfiles;
    }

    public void setAccessProfiles(List<String> accessProfiles) {
        this.accessProfiles = accessProfiles;
    }

    public List<String> getGroups() {
    	if (groups == null) return new ArrayList<>();
       	return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }
}
