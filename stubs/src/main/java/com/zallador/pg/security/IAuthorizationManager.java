// Stand-in for the maker's gateway runtime: the authorization contract the gateway implements for its policies.
package com.zallador.pg.security;

import org.apache.synapse.MessageContext;

import java.util.Collection;

/**
 * Decides whether a user belongs to the allowed users, groups or access profiles.
 */
public interface IAuthorizationManager {

    boolean isUserInGroups(String username, Collection<String> groups);

    boolean isUserInAccessProfile(String username, Collection<String> accessProfiles);

    String getSessionUser();

    boolean authorizeUser(MessageContext messageContext, Collection<String> users, Collection<String> groups,
            Collection<String> accessProfiles);
}
