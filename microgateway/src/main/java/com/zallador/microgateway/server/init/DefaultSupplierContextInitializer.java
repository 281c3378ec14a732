/*
 * Registers lookup functions on the shared DefaultSupplierContext singleton for gateway entities,
 * reverse-index ids, token validators, signing certificates, token refresh and fetch calls, and an
 * application's consumed APIs. Each function looks up its manager bean by name from
 * ConfigProvider's bean provider each time it is called, not when it is registered. So the beans
 * need to exist only when a supplier runs, not when initialize runs. The certificate, refresher
 * and fetcher suppliers share getAuthServer to turn an alias name into an AuthServerAlias. Lookups
 * through the context see these functions only after initialize has been called.
 */
package com.zallador.microgateway.server.init;

import com.zallador.apigateway.api.DefaultSupplierContext;
import com.zallador.apigateway.api.NonGatewayEntitySupplierType;
import com.zallador.apigateway.api.model.alias.Alias;
import com.zallador.apigateway.api.model.alias.AliasType;
import com.zallador.apigateway.api.model.alias.AuthServerAlias;
import com.zallador.apigateway.api.model.cache.IReverseMap;
import com.zallador.apigateway.api.model.cache.IReverseMapFactory;
import com.zallador.apigateway.api.model.security.strategy.IStrategyManager;
import com.zallador.apigateway.api.model.solution.IGatewayScopeManager;
import com.zallador.apigateway.core.security.http.AbstractHttpClient;
import com.zallador.apigateway.core.security.http.BasicHttpClient;
import com.zallador.apigateway.core.security.jwt.JWTHSTokenValidator;
import com.zallador.apigateway.core.security.jwt.JWTRSTokenValidator;
import com.zallador.apigateway.core.security.jwt.MicrogatewayJWKSMap;
import com.zallador.apigateway.core.security.oauth2.OAuth2JWTTokenValidator;
import com.zallador.apigateway.core.security.oauth2.OAuth2TokenValidator;
import com.zallador.pg.alias.IAliasManager;
import com.zallador.pg.api.IAPIManager;
import com.zallador.pg.application.IApplicationManager;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.logging.provider.ILogger;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.logging.provider.ILoggingResources;
import com.zallador.pg.security.IOAuth2ScopeManager;

import java.util.Collection;
import java.util.Collections;
import java.util.function.BiFunction;

/**
 *
 * Default Supplier context initializer class.
 *
 */
public final class DefaultSupplierContextInitializer {

    /**
     * Resolved when the class loads, so ConfigProvider and its logging provider must already be
     * usable the first time this class is touched.
     */
    private static final ILoggingResources LOG_RES = ConfigProvider
        .getInstance().getLoggingProvider().getLoggingResources(OAuth2TokenValidator.class, ILoggerProvider.LoggingFacility.GATEWAY_COMMONS);

    /**
     * Used only by the token refresher and fetcher, to report HTTP error responses at debug level.
     */
    private static final ILogger logger = LOG_RES.logger();

    /**
     *
     * Private constructor.
     *
     */
    private DefaultSupplierContextInitializer() {
        // Do-Nothing
    }
    
    /**
     *
     * Initialize default supplier context.
     *
     */
    public static void initialize() {
        DefaultSupplierContext supplierContext = DefaultSupplierContext
            .getInstance();
        // Maps an (id, type) pair to one manager's lookup method. The bean name must match a
        // registered bean whose type fits the cast, or a ClassCastException is thrown when that
        // case is first used.
        supplierContext.setGatewayEntityTypeSupplier(
            (id, type) -> {
                switch (type) {
                    case ALIAS:
                        final IAliasManager aliasManager = (IAliasManager) ConfigProvider.getInstance().getBeanProvider().getBean("aliasManager");
                        return aliasManager.getAlias(id);

                    case APIS:
                        final IAPIManager apiManager = (IAPIManager) ConfigProvider.getInstance().getBeanProvider().getBean("apiManager");
                        return apiManager.getApi(id);

                    case APPLICATIONS:
                        final IApplicationManager applicationManager = (IApplicationManager) ConfigProvider.getInstance().getBeanProvider().getBean("applicationManager");
                        return applicationManager.getApplication(id);

                    case OAUTH2SCOPE:
                        final IOAuth2ScopeManager scopeManager = (IOAuth2ScopeManager) ConfigProvider.getInstance().getBeanProvider().getBean("oauth2ScopeManager");
                        return scopeManager.getScope(id);

                    case GATEWAY_SCOPE:
                        final IGatewayScopeManager gatewayScopeManager = (IGatewayScopeManager) ConfigProvider.getInstance().getBeanProvider().getBean("scopeManager");
                        return gatewayScopeManager.getGatewayScope(id);

                    case STRATEGY:
                        final IStrategyManager strategyManager = (IStrategyManager) ConfigProvider.getInstance().getBeanProvider().getBean("strategyManager");
                        return strategyManager.getStrategy(id);
                        
                    // Types with no case here give null, so callers of the entity supplier must
                    // handle a null result.
                    default:
                        return null;
                }
            }
        );

        // supplier function to fetch the ids of the GatewayEntities related to an index key from the reverse map
        supplierContext.setReverseIndexTypeSupplier((key, type) -> {
            // The factory is fetched on every call, so a reverse map registered after startup is
            // still found.
            final IReverseMapFactory reverseIndexMapFactory = (IReverseMapFactory) ConfigProvider
                    .getInstance().getBeanProvider().getBean("reverseMapFactory");
            final IReverseMap reverseMap = reverseIndexMapFactory.getReverseMap(type);
            // Callers never get null. If there is no reverse map for the type, or the key has no
            // entry (get returns null), the result is an empty set.
            if (reverseMap != null) {
                final Collection<String> ids = reverseMap.get(key);
                return ids == null ? Collections.emptySet() : ids;
            }
            return Collections.emptySet();
        });

        // Each call builds a new validator, and the supplier's argument is ignored. The same holds
        // for the three validator suppliers below.
        supplierContext.addSupplier(NonGatewayEntitySupplierType.JWT_RS_VALIDATOR,
                (s) -> new JWTRSTokenValidator()
        );
        supplierContext.addSupplier(NonGatewayEntitySupplierType.JWT_HS_VALIDATOR,
                (s) -> new JWTHSTokenValidator()
        );

        supplierContext.addSupplier(NonGatewayEntitySupplierType.OAUTH2_JWT_VALIDATOR,
                (s) -> new OAuth2JWTTokenValidator()
        );

        supplierContext.addSupplier(NonGatewayEntitySupplierType.OAUTH2_OPAQUE_VALIDATOR,
                (s) -> new OAuth2TokenValidator()
        );

        supplierContext.addSupplier(NonGatewayEntitySupplierType.CERTIFICATES,
            getCertificatesSupplier()
        );

        supplierContext.addSupplier(NonGatewayEntitySupplierType.ACCESS_TOKEN_REFRESHER,
            getAccessTokenRefresher()
        );

        supplierContext.addSupplier(NonGatewayEntitySupplierType.ACCESS_TOKEN_FETCHER,
            getAccessTokenFetcher()
        );

        // The argument is the application id, passed unchanged to the application manager.
        supplierContext.addSupplier(NonGatewayEntitySupplierType.CONSUMING_APIS,
                appID -> {

                    final IApplicationManager applicationManager = (IApplicationManager)
                            ConfigProvider.getInstance().getBeanProvider().getBean("applicationManager");
                    return applicationManager.getConsumedAPIs(appID);
                }
        );

    }

    // get authServer from aliasManager
    private static AuthServerAlias getAuthServer(final String authServerAlias) {
        // get authServerAlias details from alias manager
        final IAliasManager aliasManager = (IAliasManager) ConfigProvider.getInstance().getBeanProvider().getBean("aliasManager");

        // With no alias manager bean, every alias-based supplier gets null here.
        if (aliasManager == null) {
            return null;
        }

        final Alias authServer = aliasManager.getAlias(authServerAlias);
        // Returning null for aliases of other types keeps the cast below from throwing
        // ClassCastException.
        if (authServer == null || authServer.getType() != AliasType.authServerAlias) {
            return null;
        }

        return (AuthServerAlias) authServer;
    }

    // supplier function to fetch the certificate for a key id from the JWKS map
    private static BiFunction<String, String, ?> getCertificatesSupplier() {

        // Takes a key id and an alias name. If the alias is missing or has no local introspection
        // config, issuer and jwksuri stay null and are passed to the JWKS map as null.
        return (kid, authServerAlias) -> {
            String jwksuri = null;
            String issuer = null;

            // get authServerAlias details from alias manager
            final AuthServerAlias authServer = getAuthServer(authServerAlias);
            if (authServer != null && authServer.getLocalIntrospectionConfig() != null) {
                jwksuri = authServer.getLocalIntrospectionConfig().getJwksuri();
                issuer = authServer.getLocalIntrospectionConfig().getIssuer();
            }

            final MicrogatewayJWKSMap microgatewayJWKSMap = MicrogatewayJWKSMap.getInstance();
            return microgatewayJWKSMap.getCertificate(issuer, jwksuri, kid);
        };
    }

    // get access token refresher
    private static BiFunction<String, String, ?> getAccessTokenRefresher() {
        // POSTs reqParams as form parameters to the alias's refresh token URL, sends Accept:
        // application/json, and returns the response body. Only ErrorResponse is caught, so any
        // other exception reaches the caller.
        return (reqParams, authServerAlias) -> {
            final AuthServerAlias authServer = getAuthServer(authServerAlias);
            try {
                return new BasicHttpClient().getBuilder()
                        .withUrl(authServer.getMetadata().getRefreshTokenURL())
                        .withHeader("Accept", "application/json")
                        .withFormParameters(reqParams)
                        .buildPostRequest()
                        .perform()
                        .getBody();
            } catch (AbstractHttpClient.ErrorResponse errorResponse) {
                // Status and message are joined with no separator. For example, 400 and
                // "invalid_grant" log as "...token: 400invalid_grant".
                logger.debugString(() -> "Exception during refreshing access token: " + errorResponse.getStatusCode() + errorResponse.getErrorMessage());
                // An error response yields the text of an empty JSON object, not an exception, so
                // callers parse "{}" and find no token fields.
                return "{}";
            }
        };
    }

    // get access token fetcher
    private static BiFunction<String, String, ?> getAccessTokenFetcher() {
        // Same request shape as the refresher, but sent to the alias's access token URL.
        return (reqParams, authServerAlias) -> {
            final AuthServerAlias authServer = getAuthServer(authServerAlias);
            try {
                return (new BasicHttpClient()).getBuilder()
                        .withUrl(authServer.getMetadata().getAccessTokenURL())
                        .withHeader("Accept", "application/json")
                        .withFormParameters(reqParams)
                        .buildPostRequest()
                        .perform()
                        .getBody();
            } catch (AbstractHttpClient.ErrorResponse errorResponse) {
                logger.debugString(() -> "Exception during fetching access token: " + errorResponse.getStatusCode() + errorResponse.getErrorMessage());
                // Mirrors the refresher: an error response becomes "{}" after a debug log entry.
                return "{}";
            }
        };
    }
}
