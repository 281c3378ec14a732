/*
 * Chooses how gateway users are authenticated and then checks credentials in that mode. load picks
 * the mode, and the result depends on which of the gateway directory and the gateway URL are set.
 * It can read a local users.cnf, read a user file found through the API Gateway directory, or
 * delegate to the gateway's REST authenticate endpoint. It records a readable status text as it
 * goes. authenticate then either checks a password against the user map read from XML, or posts
 * the credentials to the gateway and caches each user's response in a synchronized map. A cleaner
 * thread started by init evicts expired cache entries.
 */
package com.zallador.microgateway.auth;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.microgateway.auth.model.AuthCacheData;
import com.zallador.microgateway.auth.model.DelegateInput;
import com.zallador.microgateway.auth.model.DelegateOutput;
import com.zallador.microgateway.logging.MGLog;
import com.zallador.microgateway.options.ConfigurationFactory;
import com.zallador.microgateway.options.IConfiguration;
import com.zallador.microgateway.options.UserAuth;
import com.zallador.microgateway.options.yaml.Configuration;
import com.zallador.microgateway.server.Microgateway;
import com.zallador.microgateway.server.http.requests.HttpRequests;
import com.zallador.microgateway.server.http.requests.ResponseResult;
import com.zallador.microgateway.server.is.PasswordUtil;
import com.zallador.microgateway.server.is.UsersXmlReader;
import com.zallador.microgateway.server.util.Base64Encoding;
import com.zallador.microgateway.server.util.ConsoleLog;
import com.zallador.microgateway.server.util.Environment;
import com.zallador.pg.common.BaseCommonUtils;
import com.zallador.pg.utils.RuntimeHttpUtils;
import com.zallador.pg.utils.UsernamePassword;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

import org.apache.synapse.MessageContext;

public class UserManager implements IUserManager {
	private static final String USER_CONFIG_FILE = "users.cnf";

	/**
	 * Replaced by the configuration passed to load, which later drives the delegation URL and
	 * gateway credentials.
	 */
	private IConfiguration configuration = ConfigurationFactory.getInstance();
	/**
	 * UNDEFINED means authentication is inactive, and authenticate then returns false for every
	 * call.
	 */
	private UserAuth userAuth = UserAuth.UNDEFINED;
	/**
	 * Keyed by user name. It is synchronized because request threads put entries while the cleaner
	 * thread scans and removes them.
	 */
	private Map<String, AuthCacheData> authCache = Collections.synchronizedMap(new HashMap<String, AuthCacheData>());
	/**
	 * Maps user name to stored encoded password; it stays null until a user file parses, and
	 * internal checks fail while it is null.
	 */
	private Map<String, String> usersMap = null;
	private String userAuthStatus = "";

	public UserManager() {
	}

	@Override
	public void init() {
		int timeout = Microgateway.getGlobalContext().getConfiguration().getUserManagerCacheTimeout();
		new Thread(new AuthCacheCleaner(timeout)).start();
	}

	public UserAuth getUserAuth() {
		return userAuth;
	}

	@Override
	public boolean isUserAuthenticationActive() {
		return userAuth != UserAuth.UNDEFINED;
	}

	@Override
	public void load(IConfiguration configuration) {
		// Set first so any path below that never writes a status leaves it as "disabled".
		userAuthStatus = "disabled";
		this.configuration = configuration;
		userAuth = configuration.getUserAuth();
		String gatewayDir = configuration.getGatewayDir();
		
		trace(String.format("selected auth: %s, gatewayDir: %s", userAuth, gatewayDir));

		// Example: no explicit DELEGATED mode, an empty gatewayDir and an existing local users.cnf
		// give INTERNAL. If that file is missing, the gateway checks run instead.
		if (tryInternalFile(gatewayDir)) {
			userAuth = UserAuth.INTERNAL;
			userAuthStatus = "enabled with internal user file";
		} else {
			checkUserAuthenticationInApiGateway(gatewayDir);
		}
		trace("User Authentication: " + userAuthStatus);
		ConsoleLog.outWithPrefix("User Authentication: " + userAuthStatus);
	}

	private void checkUserAuthenticationInApiGateway(String gatewayDir) {
		// An explicit mode wins. Otherwise only one of gateway dir or URL being set picks a
		// default. If neither branch runs, userAuth keeps the configured value and the status
		// stays "disabled".
		if ((userAuth == UserAuth.INTERNAL) || isUserAuthDefaultInternal(configuration)) {
			boolean isValidUserFile = false;

			if (!gatewayDir.isEmpty()) {
				isValidUserFile = loadUserConfigurationFile();
			} else {
				userAuthStatus = "disabled because API Gateway directory not present";
			}
			if (isValidUserFile) {
				userAuth = UserAuth.INTERNAL;
			} else {
				userAuth = UserAuth.UNDEFINED;
			}
		} else if ((userAuth == UserAuth.DELEGATED) || isUserAuthDefaultDelegated(configuration)) {
			// Delegation needs a gateway URL. Without one, authentication is switched off even if
			// DELEGATED was requested.
			if (configuration.getGatewayURL().isEmpty()) {
				userAuthStatus = "disabled because API Gateway not present";
				userAuth = UserAuth.UNDEFINED;
			} else {
				userAuthStatus = "enabled with delegating to API Gateway";
				userAuth = UserAuth.DELEGATED;
			}
		}
	}

	private boolean loadUserConfigurationFile() {
		boolean result = false;
		// FileTransfer locates users.cnf relative to the API Gateway. The status records which
		// step failed, and true comes back only when the map was built.
		FileTransfer fileTransfer = new FileTransfer(configuration);
		
		File userConfigFile = fileTransfer.locateFileFromAPIGateway(USER_CONFIG_FILE);

		trace("userConfigFile: " + userConfigFile);
		if (userConfigFile != null) {
			try {
				createUserMap(userConfigFile);
				result = true;
				userAuthStatus = "enabled with user file from API Gateway";
			} catch (IOException e) {
				userAuthStatus = "disabled because file could not be copied (" + e + ")";
			} catch (XMLStreamException e) {
				userAuthStatus = "disabled because file could not be processed (" + e + ")";
			}
		} else {
			userAuthStatus = "disabled because user file not present";
		}
		
		return result;
	}
	
	private boolean tryInternalFile(String gatewayDir) {
		boolean result = false;
		
		if ((userAuth != UserAuth.DELEGATED) && gatewayDir.isEmpty()) {
			// Any failure here, including a RuntimeException from parsing, is swallowed so that
			// load falls back to the gateway checks.
			File userConfigFile = new File(Environment.getConfigDir() + Environment.getSeparator() + USER_CONFIG_FILE);
			
			if (userConfigFile.exists()) {
				try {
					createUserMap(userConfigFile);
					result = true;
				} catch (RuntimeException | IOException | XMLStreamException ignore) {

				}
			}
		}
		return result;
	}

	private void createUserMap(File userConfigFile) throws IOException, XMLStreamException {
		UsersXmlReader usersXmlReader = new UsersXmlReader(userConfigFile.getAbsolutePath());
		// Replaces the whole map with what UsersXmlReader produced, so an earlier map is
		// discarded.
		usersMap = usersXmlReader.process();
	}

	private boolean isUserAuthDefaultInternal(IConfiguration configuration) {
		// Example: no auth string, gatewayDir "/opt/gw" and an empty URL give true. Setting both
		// the directory and the URL gives false here and in the delegated check.
		return noUserAuth(configuration) && !configuration.getGatewayDir().isEmpty()
				&& configuration.getGatewayURL().isEmpty();
	}

	private boolean isUserAuthDefaultDelegated(IConfiguration configuration) {
		return noUserAuth(configuration) && !configuration.getGatewayURL().isEmpty()
				&& configuration.getGatewayDir().isEmpty();
	}

	private boolean noUserAuth(IConfiguration configuration) {
		// An empty auth string means no mode was configured explicitly.
		return configuration.getUserAuthString().isEmpty();
	}
	
	/**
	 * Static helpers that work only on the passed configuration and share no instance state.
	 */
	public static boolean copy(Configuration configuration, String destinationFolder) {
		FileTransfer fileTransfer = new FileTransfer(configuration);
		return fileTransfer.copyFromAPIGateway(USER_CONFIG_FILE, destinationFolder);
	}
	
	public static String locateUserFile(Configuration configuration) {
		FileTransfer fileTransfer = new FileTransfer(configuration);
		File f = fileTransfer.locateFileFromAPIGateway(USER_CONFIG_FILE);
		if (f != null) {
			return f.getAbsolutePath();
		}
		return null;
	}

	@Override
	public boolean authenticate(String user, String password, String domain, MessageContext messageContext) {

		trace("authenticate(" + user + ") domain(" + domain	+ ") auth=" + userAuth);
		if (userAuth == UserAuth.INTERNAL) {
			try {
				// Any exception from the password check is logged and the call falls through to
				// return false.
				return internalAuthentication(user, password);
			} catch (Exception e) {
				MGLog.getLogger().errorString("internal authentication failed" + e);
				// fall through
			}
		} else if (userAuth == UserAuth.DELEGATED) {
			return delegateAuthentication(user, password, domain, messageContext);
		}

		return false;
	}

	private boolean internalAuthentication(String user, String password) throws Exception {
		if (usersMap == null) return false;
		
		String encodedPassword = usersMap.get(user);
		if (encodedPassword == null) return false;
		
		// The stored hash covers user name and password joined, e.g. "bob" + "pw" is checked as
		// "bobpw" in UTF8.
		String passwordToken = user + password;

		return PasswordUtil.checkPassword(passwordToken, encodedPassword, "UTF8", null);
	}
	
	private boolean delegateAuthentication(String user, String password, String domain, MessageContext messageContext) {
		// The cache holds the Base64 form, so the incoming password is encoded before both the
		// cache comparison and the gateway call.
		password = Base64Encoding.encode(password);
		
		AuthCacheData authCacheData = authCache.get(user);
		
        // Only a missing or expired entry triggers a gateway call. An unexpired entry with a
        // different password yields false without asking the gateway again.
        if (authCacheData == null || authCacheData.isExpired()) {
            authCacheData = delegate(user, password, domain, messageContext);
        }
		
		// Null means the gateway call failed or returned no usable payload.
		if (authCacheData == null) return false;
		else {
			return authCacheData.isValid(user, password);
		}
	}

	private AuthCacheData delegate(String user, String password, String domain, MessageContext messageContext) {
		try {
	        DelegateInput delegateInput = new DelegateInput();
	        delegateInput.setUserid(user);
	        delegateInput.setPassword(password);
	        delegateInput.setDomain(domain);
	        // Groups are requested only when the message context flags user authorization as
	        // configured.
	        delegateInput.setIncludeGroups(includeGroups(messageContext));

	        ObjectMapper mapper = new ObjectMapper();
	        String payload = mapper.writeValueAsString(delegateInput);

	        String url = configuration.getGatewayURL() + "/rest/apigateway/authenticate";

	        // The request is authenticated with the configured gateway user, not with the user
	        // being checked.
	        HttpRequests req = new HttpRequests(url, configuration.getGatewayUser(), configuration.getGatewayPassword());
	        ResponseResult resp = req.performPOST(payload);

	        int responseCode = resp.getStatus();
	        trace("request reponse: " + responseCode);
	        AuthCacheData authCacheData = null;

	        // A non-success reply returns null and leaves any older cache entry in place.
	        if (resp.isSuccess() && resp.getPayload() != null) {
	        	DelegateOutput delegateData = mapper.readValue(resp.getPayload(), DelegateOutput.class);
	        	authCacheData = new AuthCacheData(delegateData);
	        	// The response carries no password, so the encoded one from the request is stored
	        	// for later isValid comparisons.
	        	authCacheData.setPassword(password);
	        	authCache.put(user, authCacheData);
	            trace("ok for " + delegateData);
	        }

	        return authCacheData;

	    } catch (IOException e) {
			MGLog.getLogger().errorStackTrace("delegateAuthentication failed", e);
			return null;
		}

	}

	private boolean includeGroups(MessageContext messageContext) {
		Object property = messageContext.getProperty("authorizeUserConfigured");
		// An absent property means groups are not requested.
		if (property == null) return false;
		return (Boolean) property;
	}

	public String getUser(String user) {
		return null;
	}

	@Override
	public String getStatus() {
		return userAuthStatus;
	}
	
	private static void trace(String txt) {
		MGLog.trace(txt);
	}
	
	public List<String> getAccessProfiles(MessageContext synCtx) {
		// Profiles come only from delegated results. Other modes, unparsable credentials and
		// failed gateway calls all give an empty list.
		if (userAuth != UserAuth.DELEGATED) return new ArrayList<>();
		
		 AuthCacheData authCacheData = delegate(synCtx);
		 if (authCacheData == null) return new ArrayList<>();

		 return authCacheData.getAccessProfiles();
	}
	
	/**
	 * Reads user, password and domain from the request's auth header. Unlike
	 * delegateAuthentication, it also asks the gateway again when the cached entry's password
	 * differs, not only when it expired. It returns null if the header yields no credentials.
	 */
	public AuthCacheData delegate(MessageContext synCtx) {
		String authHeader = BaseCommonUtils.getAuthHeader(synCtx);
		UsernamePassword userAndPassword = RuntimeHttpUtils.getUserAndPassword(authHeader);
		if (userAndPassword == null) return null;
		
		String user = userAndPassword.getUserName();
		String password = Base64Encoding.encode(userAndPassword.getPassword());
		AuthCacheData authCacheData = authCache.get(user);
		
        if (authCacheData == null || !authCacheData.isValid(user, password)) {
			String domain = userAndPassword.getDomainName();
            authCacheData = delegate(user, password, domain, synCtx);
        }

		return authCacheData;
	}
	
	private class AuthCacheCleaner implements Runnable {
        private int timeout = 0;

        public AuthCacheCleaner(int timeout) {
        	// Intervals under 30 seconds fall back to 900: a configured 10 becomes 900, while 60
        	// stays 60.
        	this.timeout = timeout >= 30 ? timeout: 15 * 60;
        	trace(String.format("cache cleanup scan %d seconds", timeout));
        }

		@Override
		public void run() {
			// Runs for the life of the process. An interrupt is only logged and the loop keeps
			// sleeping and scanning.
			while (true) {
				try {
					Thread.sleep(timeout * 1000L);
					List<String> itemsToRemove = new ArrayList<>();
					// A synchronizedMap view is iterated holding the map's lock, so a concurrent put
					// from authenticate waits until the scan is done.
					synchronized (authCache) {
						for (Map.Entry<String, AuthCacheData> entry: authCache.entrySet()) {
							String key = entry.getKey();
							AuthCacheData value = entry.getValue();
							
							if (value.isExpired()) {
								itemsToRemove.add(key);
							}
						}
					}
					
					// Keys are collected first and removed afterwards, so the map is never changed
					// during its own iteration.
					authCache.keySet().removeAll(itemsToRemove);
				    trace(String.format("remove from cache: %s", itemsToRemove));
				} catch (InterruptedException e) {
					trace(e.toString());
				}
			}
		}
    }
}
