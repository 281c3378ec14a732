/*
 * Contract for the user manager bean that the auth classes fetch by BEAN_NAME. It loads
 * configuration, authenticates credentials with a domain and reports status, and it also takes on
 * user ACL search.
 */
package com.zallador.microgateway.auth;

import com.zallador.apigateway.runtime.umc.IUserAclsSearch;
import com.zallador.microgateway.options.IConfiguration;

import org.apache.synapse.MessageContext;

public interface IUserManager extends IUserAclsSearch {

    public static final String BEAN_NAME = "userManager";
    public void load(IConfiguration configuration);
    public boolean isUserAuthenticationActive();
    public boolean authenticate(String username, String password, String domain, MessageContext messageContext);
    public String getStatus();
    public void init();
}
