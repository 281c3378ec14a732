// Stand-in for the maker's user management: lookup of the access profiles of the invoking user.
package com.zallador.apigateway.runtime.umc;

import org.apache.synapse.MessageContext;

import java.util.List;

public interface IUserAclsSearch {

    List<String> getAccessProfiles(MessageContext synCtx);
}
