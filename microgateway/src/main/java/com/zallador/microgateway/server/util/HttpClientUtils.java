/*
 * Sends HTTP GET and POST requests through Apache HttpClient and returns the body of a 2xx answer
 * as a string. executeGet and executePost feed execute, which asks getHttpClient for a client. On
 * first use per scheme, getHttpClient creates one builder and one pooled connection manager, and
 * later clients reuse both; the https pair uses a truststore, a keystore and a hostname verifier.
 * Pool sizing, TLS material, hostname checking and redirect handling all come from the
 * configuration of Microgateway.getGlobalContext(), so that context must be set before the first
 * request. Configuration changes made later do not reach builders that already exist.
 */
package com.zallador.microgateway.server.util;

import com.zallador.microgateway.auth.passman.PassmanFactory;
import com.zallador.microgateway.options.IConfiguration;
import com.zallador.microgateway.security.TruststoreManager;
import com.zallador.microgateway.server.Microgateway;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.logging.provider.ILogger;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.logging.provider.ILoggingResources;
import com.zallador.pg.utils.CollectionUtils;
import com.zallador.pg.utils.RuntimeHttpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;

public final class HttpClientUtils {

	private static final ILoggingResources LOG_RES = ConfigProvider.getInstance()
			.getLoggingProvider().getLoggingResources(ILoggerProvider.LoggingFacility.MICROGATEWAY);
	private static final ILogger logger = LOG_RES.logger();
	/**
	 * Read once when the class loads, so a later change of log level does not switch the pool
	 * statistics traces on or off.
	 */
	private static final boolean traceEnabled = logger.isTraceEnabled();
	
	public static final int DEFAULT_MAX_CONNECTION_COUNT = 10;

	/**
	 * Connect timeout, in seconds, used by the shorter executePost overload; execute converts it
	 * to milliseconds.
	 */
	private static final int DEFAULT_CONN_TIMEOUT_SECS = 5;
	
	// client builders are kept static so that each pooling
	// client connection manager is created only once
	private static HttpClientBuilder staticHttpClientBuilder = null;
	/**
	 * Set by obtainHttpBuilder together with its builder, and read here only for the pool
	 * statistics traces.
	 */
	private static PoolingHttpClientConnectionManager staticHttpPoolingClientConnectionManager;
	private static HttpClientBuilder staticHttpsClientBuilder = null;
	private static PoolingHttpClientConnectionManager staticHttpsPoolingClientConnectionManager;
	
	private HttpClientUtils() { }
	
	/**
	 * connectionTimeout is in seconds and limits only connection setup. A 2xx answer without a
	 * body yields null.
	 */
	public static String executeGet(String url, String userName, String password, int connectionTimeout) throws IOException {
		return execute(new HttpGet(url), userName, password, connectionTimeout);
	}
	
	public static String executePost(String url, String payload, String userName, String password) throws IOException {
		return executePost(url, payload, userName, password, DEFAULT_CONN_TIMEOUT_SECS);
	}

	public static String executePost(String url, String payload, String userName, String password, int connectionTimeout) throws IOException {
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("Content-Type", "application/json; charset=UTF-8");
		httpPost.setEntity(new StringEntity(payload, RuntimeHttpUtils.getAPIGatewayCharsetEncoding()));
		return execute(httpPost, userName, password, connectionTimeout);
	}
	
	public static CloseableHttpClient getHttpClient(HttpRequestBase request) throws IOException {
		return getHttpClient(request.getURI());
	}
	
	private static CloseableHttpClient getHttpClient(URI uri) throws IOException {
		CloseableHttpClient httpClient = null;
		try {
			// Any scheme other than https, compared ignoring case, uses the plain pool.
			if (uri.getScheme().equalsIgnoreCase("https")) {
				// The class lock ensures that only one thread creates the https builder and its
				// pool; building inside the lock also serialises client creation for https.
				synchronized (HttpClientUtils.class) {
					if(staticHttpsClientBuilder == null) {
						staticHttpsClientBuilder = obtainHttpsBuilder();
					}
					httpClient = staticHttpsClientBuilder.build();
					if(traceEnabled) {
						logger.traceString("poolstats[https]: " + staticHttpsPoolingClientConnectionManager.getTotalStats());
					}
				}
			}
			else {
				synchronized (HttpClientUtils.class) {
					if(staticHttpClientBuilder == null) {
						staticHttpClientBuilder = obtainHttpBuilder();
					}
				}
				httpClient = staticHttpClientBuilder.build();
				if(traceEnabled) {
					logger.traceString("poolstats[http]: " + staticHttpPoolingClientConnectionManager.getTotalStats());	
				}
			}
		} catch (GeneralSecurityException e) {
			// TLS setup failures are wrapped in IOException, so callers handle a single checked
			// exception type.
			logger.error("http client exception", e);
			throw new IOException(e);
		}
		return httpClient;
	}

	private static HttpClientBuilder obtainHttpBuilder() {
		staticHttpPoolingClientConnectionManager = getPoolingHttpClientConnectionManager(null);
		// setConnectionManagerShared(true) keeps the pool open when a client built here is closed.
		// execute closes its client after every request, so pooled connections survive between
		// calls.
		HttpClientBuilder builder = HttpClients.custom()
				.setConnectionManager(staticHttpPoolingClientConnectionManager)
				.setConnectionManagerShared(true)
				.setConnectionReuseStrategy(new DefaultConnectionReuseStrategy())
				.setUserAgent("Java");
		if(!isFollowRedirects()) {
			builder = builder.disableRedirectHandling();
		}
		return builder;
	}
	
	private static HttpClientBuilder obtainHttpsBuilder() throws GeneralSecurityException, IOException  {

    	// Runs before the truststore, keystore and keystore password are read below.
    	PassmanFactory.initEntrust();
		
        // No trust strategy is passed, so trust rests on the configured truststore alone; the
        // keystore supplies the key material for client authentication.
        SSLContext sslContext = new SSLContextBuilder()
                .loadTrustMaterial(readTruststore(), null)
                .loadKeyMaterial(readKeystore(), keystorePassword())
                .build();
        
        SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext, hostnameVerifier());
        
        // Only "https" is registered, so this pool can open TLS connections only.
        Registry<ConnectionSocketFactory> socketFactoryRegistry = 
                RegistryBuilder.<ConnectionSocketFactory> create()
                .register("https", sslsf)
                .build();
        
        staticHttpsPoolingClientConnectionManager = getPoolingHttpClientConnectionManager(socketFactoryRegistry);
        HttpClientBuilder builder = HttpClients.custom()
				.setConnectionManager(staticHttpsPoolingClientConnectionManager)
				.setConnectionManagerShared(true)
				.setConnectionReuseStrategy(new DefaultConnectionReuseStrategy())
				.setUserAgent("Java");
		if(!isFollowRedirects()) {
			builder = builder.disableRedirectHandling();
		}
		return builder;
	}
	
	private static PoolingHttpClientConnectionManager getPoolingHttpClientConnectionManager(Registry<ConnectionSocketFactory> socketFactoryRegistry) {
		IConfiguration conf = Microgateway.getGlobalContext().getConfiguration();
		// A null registry gives the library's default socket factories for http and https.
		PoolingHttpClientConnectionManager pool = (socketFactoryRegistry == null) ? new PoolingHttpClientConnectionManager() : new PoolingHttpClientConnectionManager(socketFactoryRegistry);
		pool.setDefaultMaxPerRoute(conf.getMaxParallelConnections());
		// With maxParallelConnections set to 10, each route may hold 10 connections and the pool
		// 20 in total.
		pool.setMaxTotal(2*conf.getMaxParallelConnections());
		logger.traceString("maxParallelConnections: " + conf.getMaxParallelConnections());
		return pool;
	}
	
	
	private static String execute(HttpRequestBase request, String userName, String password, int connTimeoutSecs) throws IOException {
		try {
			try(CloseableHttpClient httpClient = getHttpClient(request)) {
				if(!CollectionUtils.isBlank(userName)) {
					// add the authorization if user is defined
					String[] auth = Base64Encoding.getBasicAuthenticationHeader(userName, password);
					request.setHeader(auth[0], auth[1]);
				}
				request.setHeader("Accept", "application/json");
				// Seconds become milliseconds, so 5 gives 5000. Only the connect timeout is set,
				// not the socket read timeout.
				RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(connTimeoutSecs * 1000).build();
				request.setConfig(requestConfig);
				
				logger.traceString("Execute request: " + request);
				
				if (httpClient != null) {
					// The response is closed after it is read, which gives its connection back to
					// the pool.
					try(CloseableHttpResponse httpResponse = httpClient.execute(request)) {
						int statusCode = httpResponse.getStatusLine().getStatusCode();

						logger.traceString("Response: " + statusCode);

						if (statusCode >= 200 && statusCode < 300) { // successful
							HttpEntity entity = httpResponse.getEntity();
							return (entity != null) ? EntityUtils.toString(entity) : null;
						}
						// Any status outside 200 to 299, such as 404, is thrown as
						// HttpResponseException with its reason phrase.
						throw new HttpResponseException(statusCode, httpResponse.getStatusLine().getReasonPhrase());
					}
				}
			}
		} catch (ConnectException | UnknownHostException e) {
			// Refused connections and unknown hosts are logged and rethrown unchanged. Other I/O
			// errors, including HttpResponseException, pass up without being logged here.
			logger.error("HttpClientUtils exception: " + e);
			throw e;
		} catch (UnsupportedEncodingException e) {
			// An encoding failure is only logged, after which execute returns null.
			logger.error("HttpClientUtils exception: " + e);				
		} finally {
			if (request != null) {
				// Runs on every exit path and puts the request object back into a reusable state.
				request.reset();
			}
		}
		return null;
	}
	
    private static KeyStore readTruststore() throws IOException, GeneralSecurityException {
    	TruststoreManager tm = new TruststoreManager(Microgateway.getGlobalContext().getConfiguration());
        return tm.getTruststore();
    }
    
    private static KeyStore readKeystore() throws IOException, GeneralSecurityException {
    	TruststoreManager tm = new TruststoreManager(Microgateway.getGlobalContext().getConfiguration());
        return tm.getKeystore();
    }    

    private static char[] keystorePassword() {
    	TruststoreManager tm = new TruststoreManager(Microgateway.getGlobalContext().getConfiguration());
    	String password = tm.getMicrogatewayKeystorePassword();
    	// A missing keystore password is passed on as an empty array.
    	return (password == null) ? new char[0] : password.toCharArray();
    }
    
    private static HostnameVerifier hostnameVerifier() {
    	IConfiguration config = Microgateway.getGlobalContext().getConfiguration();
    	HostnameVerifier verifier = null;
    	// Only "default", ignoring case, selects DefaultHostnameVerifier. Any other value, null
    	// included, selects NoopHostnameVerifier, which does not match the host name against the
    	// certificate.
    	if ("default".equalsIgnoreCase(config.getHostnameVerifier()) ) {
    		verifier = new DefaultHostnameVerifier();
    	} else {
    		verifier = new NoopHostnameVerifier();
    	}
    	return verifier;
    }	
    
    /**
     * When this returns false, both builders disable redirect handling, so 3xx answers reach
     * execute and are thrown as HttpResponseException.
     */
    private static boolean isFollowRedirects() {
    	IConfiguration config = Microgateway.getGlobalContext().getConfiguration();
    	return config.getFollowRedirects();
    }
}
