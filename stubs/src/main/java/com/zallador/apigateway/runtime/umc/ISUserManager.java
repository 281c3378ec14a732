// Stand-in for the maker's user management: the user manager of the integration server side.
package com.zallador.apigateway.runtime.umc;

import com.zallador.apigateway.api.model.umc.User;

public interface ISUserManager extends IUserAclsSearch {

    User create(User user) throws Exception;

    User create(User user, boolean isClusterSyncOrServerStartupInvocation) throws Exception;

    User update(User user) throws Exception;

    User update(User user, boolean isClusterSyncOrServerStartupInvocation) throws Exception;

    void delete(User user) throws Exception;

    void delete(String userId) throws Exception;

    String getCurrentInvokingUser() throws Exception;

    void setCurrentInvokingUser(String userName) throws Exception;
}
