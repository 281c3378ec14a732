/*
 * Holds one user's gateway authentication result. It keeps the user name, the encoded password set
 * after construction, unmodifiable profile and group lists, and an absolute expiry in epoch
 * seconds. isValid combines identity, password and expiry checks, while the cache cleaner uses
 * isExpired on its own.
 */
package com.zallador.microgateway.auth.model;

import com.zallador.microgateway.server.util.Strings;

import java.util.Collections;
import java.util.List;

public class AuthCacheData {
	private String user = "";
    private String password = "";
    
    // Expire time in seconds since 1970
    private long expireTime;
    
    private final List<String> accessProfiles;
    private final List<String> groups;

    public AuthCacheData(DelegateOutput delegateOutput) {
    	user = delegateOutput.getUser();
    	// The getters of DelegateOutput never return null, so these views always wrap a list.
    	accessProfiles = Collections.unmodifiableList(delegateOutput.getAccessProfiles());
    	groups = Collections.unmodifiableList(delegateOutput.getGroups());
    	
    	setExpireTime(delegateOutput);
    }

    /**
     * The user must match the name returned by the gateway, not just the name used as the cache
     * key.
     */
    public boolean isValid(String user, String password) {
        return getUser().equals(user) && getPassword().equals(password) && !isExpired();
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = Strings.nonNull(password);
    }
    
    private void setExpireTime(DelegateOutput delegateOutput) {
    	// Example: with now at 1000, expires "3600" gives 4600, while "-1" gives
    	// Integer.MAX_VALUE. An empty or non-integer value leaves 1000, so the entry expires after
    	// the current second.
    	long ts = System.currentTimeMillis() / 1000;

        if (!delegateOutput.getExpires().isEmpty()) {
            try {
                int exp = Integer.parseInt(delegateOutput.getExpires());

                if (exp < 0) {
                    ts = Integer.MAX_VALUE;
                } else {
                    ts = ts + exp;
                }
            } catch (NumberFormatException nfe) {
                // nothing to do
            }
        }
        this.expireTime = ts;
    }
    
    public boolean isExpired() {
        long currTs = System.currentTimeMillis() / 1000;
        // A strict comparison, so the entry still counts as valid during its expiry second itself.
        return currTs > this.expireTime;
    }

	public List<String> getAccessProfiles() {
		return accessProfiles;
	}

	public List<String> getGroups() {
		return groups;
	}
}
