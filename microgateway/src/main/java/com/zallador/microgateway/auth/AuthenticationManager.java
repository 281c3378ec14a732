/*
 * Authenticates a request by fetching the user manager bean and passing the credentials to it.
 * Afterwards it moves any incoming Authorization header into a message property and strips the
 * header from the request.
 */
package com.zallador.microgateway.auth;

import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.security.IAuthenticationManager;
import com.zallador.pg.utils.RuntimeHttpUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.synapse.MessageContext;

public class AuthenticationManager implements IAuthenticationManager {

    public boolean isUserAuthenticated(MessageContext messageContext, String username, char[] password) {
        return false;
    }

    public boolean isUserAuthenticated(MessageContext messageContext, String username, char[] password, String domain) {
    	try {
	        // The bean is fetched again on each call and the char[] password is turned into a
	        // String for the user manager.
	        IUserManager userManager = (IUserManager) ConfigProvider.getInstance().getBeanProvider().getBean(IUserManager.BEAN_NAME);
	        return userManager.authenticate(username, String.valueOf(password), domain, messageContext);
    	}
    	finally {
    		// Runs whether authenticate returns or throws, so the header is moved on success and
    		// on failure alike.
    		setIncomingAuthHeader(messageContext);
    	}
    }

	public String getCertificate(String authServerAlias, String issuer, String jwksUri, String kid)  {
		return null;
    }

	public boolean isJaasEnabled() {
		return false;
	}

	private void setIncomingAuthHeader(MessageContext ctx) {
		if (ctx == null) {
			return;
		}
		String authHeader = RuntimeHttpUtils.getAuthorizationHeader(ctx);
		// A null or empty header leaves the context untouched and keeps the request header.
		if (StringUtils.isEmpty(authHeader)) {
			return;
		}
		// The value is copied into the property before the header is removed, so later steps can
		// still read it.
		ctx.setProperty("INCOMING_AUTHORIZATION_HEADER", authHeader);
		RuntimeHttpUtils.removeHeader(RuntimeHttpUtils.getRequestHeaders(ctx), "Authorization");
	}
}
