// Stand-in for the maker's password library: one encrypted password entry as kept in a data store.
package com.webmethods.sc.security.passman;

/**
 * An encrypted password with what is needed to decrypt it: the encryptor code it was written with,
 * the key-derivation salt and the iteration count. The getters are read by the stand-in password
 * manager and data store.
 */
public final class PasswordWrapper {

    private final String pw;
    private final String encryptorId;
    private final String saltString;
    private final int iterationCount;

    public PasswordWrapper(String pw, String encryptorId, String saltString, int iterationCount) {
        this.pw = pw;
        this.encryptorId = encryptorId;
        this.saltString = saltString;
        this.iterationCount = iterationCount;
    }

    public String getPw() {
        return pw;
    }

    public String getEncryptorId() {
        return encryptorId;
    }

    public String getSaltString() {
        return saltString;
    }

    public int getIterationCount() {
        return iterationCount;
    }
}
