// Stand-in for the maker's gateway API model: an alias that describes an OAuth2/OpenID authorization server.
package com.zallador.apigateway.api.model.alias;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zallador.apigateway.api.model.PassmanSecret;

import java.util.ArrayList;
import java.util.List;

/**
 * Alias of type authServerAlias. JSON:
 * <pre>
 * {"type": "authServerAlias", "name": "...", "description": "...",
 *  "localIntrospectionConfig": {"issuer": "...", "jwksuri": "..."},
 *  "remoteIntrospectionConfig": {"introspectionEndpoint": "...", "clientId": "...", "clientSecret": {"handle": "..."}},
 *  "metadata": {"accessTokenURL": "...", "refreshTokenURL": "..."},
 *  "scopes": [{"name": "..."}]}
 * </pre>
 * Where this class is expected, JSON without a "type" reads as this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
        visible = true, defaultImpl = AuthServerAlias.class)
public class AuthServerAlias extends Alias {

    private LocalIntrospectionConfig localIntrospectionConfig;

    private RemoteIntrospectionConfig remoteIntrospectionConfig;

    private Metadata metadata;

    private List<Scope> scopes = new ArrayList<>();

    public AuthServerAlias() {
        super(AliasType.authServerAlias);
    }

    public LocalIntrospectionConfig getLocalIntrospectionConfig() {
        return localIntrospectionConfig;
    }

    public void setLocalIntrospectionConfig(LocalIntrospectionConfig localIntrospectionConfig) {
        this.localIntrospectionConfig = localIntrospectionConfig;
    }

    public RemoteIntrospectionConfig getRemoteIntrospectionConfig() {
        return remoteIntrospectionConfig;
    }

    public void setRemoteIntrospectionConfig(RemoteIntrospectionConfig remoteIntrospectionConfig) {
        this.remoteIntrospectionConfig = remoteIntrospectionConfig;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Never null: a missing list reads as empty.
     */
    public List<Scope> getScopes() {
        return scopes;
    }

    public void setScopes(List<Scope> scopes) {
        this.scopes = scopes == null ? new ArrayList<>() : scopes;
    }

    /**
     * Reads the clear client secret of the remote introspection settings from the reader.
     */
    @Override
    public void retrieveSecrets(SecretsStore.Reader reader) {
        if (reader == null || remoteIntrospectionConfig == null) {
            return;
        }
        PassmanSecret secret = remoteIntrospectionConfig.getClientSecret();
        if (secret != null && secret.getMaskHandle().handle != null) {
            remoteIntrospectionConfig.setClientSecret(new PassmanSecret(secret, reader.readSecret(secret.getMaskHandle().handle)));
        }
    }

    /**
     * Settings for validating tokens locally: the expected issuer and where its keys are published.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class LocalIntrospectionConfig {

        private String issuer;

        private String jwksuri;

        public String getIssuer() {
            return issuer;
        }

        public void setIssuer(String issuer) {
            this.issuer = issuer;
        }

        public String getJwksuri() {
            return jwksuri;
        }

        public void setJwksuri(String jwksuri) {
            this.jwksuri = jwksuri;
        }
    }

    /**
     * Settings for validating tokens at the server's introspection endpoint.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class RemoteIntrospectionConfig {

        private String introspectionEndpoint;

        private String clientId;

        private PassmanSecret clientSecret;

        public String getIntrospectionEndpoint() {
            return introspectionEndpoint;
        }

        public void setIntrospectionEndpoint(String introspectionEndpoint) {
            this.introspectionEndpoint = introspectionEndpoint;
        }

        public String getClientId() {
            return clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public PassmanSecret getClientSecret() {
            return clientSecret;
        }

        public void setClientSecret(PassmanSecret clientSecret) {
            this.clientSecret = clientSecret;
        }
    }

    /**
     * The server's token endpoints.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Metadata {

        private String accessTokenURL;

        private String refreshTokenURL;

        public String getAccessTokenURL() {
            return accessTokenURL;
        }

        public void setAccessTokenURL(String accessTokenURL) {
            this.accessTokenURL = accessTokenURL;
        }

        public String getRefreshTokenURL() {
            return refreshTokenURL;
        }

        public void setRefreshTokenURL(String refreshTokenURL) {
            this.refreshTokenURL = refreshTokenURL;
        }
    }

    /**
     * A scope the authorization server knows.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Scope {

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
