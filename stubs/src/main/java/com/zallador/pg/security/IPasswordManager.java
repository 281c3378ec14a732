// Stand-in for the maker's gateway runtime: the password manager contract, looked up as the "passman" bean.
package com.zallador.pg.security;

import java.util.Set;

/**
 * Stores and retrieves passwords by handle. The gateway implements it with its own password
 * stores.
 */
public interface IPasswordManager {

    boolean storePassword(String handle, String password) throws Exception;

    boolean storePassword(String handle, String password, String encryptionCode) throws Exception;

    boolean storePasswordInternal(String handle, String password) throws Exception;

    String retrievePassword(String handle) throws Exception;

    String retrieveEncryptionCode(String handle) throws Exception;

    boolean removePassword(String handle) throws Exception;

    boolean removePasswordInternal(String handle) throws Exception;

    void removePasswordFromStore(String handle) throws Exception;

    boolean handleInUse(String handle);

    Set<String> listAllHandles();

    String getInternalPasswordHandles();
}
