// Stand-in for the maker's password library: the storage contract a password manager writes its entries through.
package com.webmethods.sc.security.passman.datastore;

import com.webmethods.sc.security.passman.PasswordWrapper;

/**
 * Keeps encrypted password entries by handle in a file. Changes made between
 * {@link #beginTransaction()} and {@link #commitTransaction()} reach the file on commit.
 */
public interface DataStore {

    String getFileName();

    void setFileName(String fileName) throws Exception;

    PasswordWrapper retrieve(String handle);

    void store(String handle, PasswordWrapper wrapper);

    PasswordWrapper remove(String handle);

    String[] listHandles();

    void beginTransaction();

    void commitTransaction();

    void rollbackTransaction();
}
