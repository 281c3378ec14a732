// Stand-in for the maker's HTTP utilities: the credentials of a Basic authorization header.
package com.zallador.pg.utils;

public class UsernamePassword {

    private final String userName;
    private final String password;
    private final String domainName;

    public UsernamePassword(String userName, String password, String domainName) {
        this.userName = userName;
        this.password = password;
        this.domainName = domainName;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The domain of a "DOMAIN\\user" name, or null.
     */
    public String getDomainName() {
        return domainName;
    }
}
