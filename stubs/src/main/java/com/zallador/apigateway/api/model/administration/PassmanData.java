// Stand-in for the maker's gateway API model: an already encrypted password as exported by the API Gateway.
package com.zallador.apigateway.api.model.administration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An encrypted password entry with its handle and what is needed to decrypt it.
 * JSON: {@code {"id": "<handle>", "pw": "...", "encryptorId": "...", "saltString": "...", "iterationCount": 1000}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PassmanData {

    private String id;

    private String pw;

    private String encryptorId;

    private String saltString;

    private int iterationCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPw() {
        return pw;
    }

    public void setPw(String pw) {
        this.pw = pw;
    }

    public String getEncryptorId() {
        return encryptorId;
    }

    public void setEncryptorId(String encryptorId) {
        this.encryptorId = encryptorId;
    }

    public String getSaltString() {
        return saltString;
    }

    public void setSaltString(String saltString) {
        this.saltString = saltString;
    }

    public int getIterationCount() {
        return iterationCount;
    }

    public void setIterationCount(int iterationCount) {
        this.iterationCount = iterationCount;
    }
}
