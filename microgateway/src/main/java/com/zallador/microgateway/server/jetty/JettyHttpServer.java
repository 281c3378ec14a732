/*
 * Starts an embedded Jetty server from the configuration. It adds a plain HTTP connector and a TLS
 * connector, each only when its port is nonzero, then mounts the metrics servlet, the caller's
 * servlet under the base path and one admin servlet per admin action on a single root context. For
 * HTTPS the keystore and optional alias are checked with KeystoreChecker before any connector
 * starts, and a failure becomes a JettyServerException. The Server is kept in a field that stays
 * null until start runs, so stop and getServerStatistics must only be called after start.
 */
package com.zallador.microgateway.server.jetty;

import com.zallador.microgateway.admin.AdminContext;
import com.zallador.microgateway.config.extended.IExtendedConfiguration;
import com.zallador.microgateway.options.IConfiguration;
import com.zallador.microgateway.security.KeystoreChecker;
import com.zallador.microgateway.server.IEmbeddedServer;
import com.zallador.microgateway.server.ServerStatistics;
import com.zallador.microgateway.server.metrics.MicrogatewayMetricsHandler;
import com.zallador.microgateway.server.util.Environment;
import com.zallador.microgateway.server.util.Strings;

import java.util.List;

import javax.servlet.http.HttpServlet;

import org.eclipse.jetty.http.HttpVersion;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.util.thread.ThreadPool;

/**
 * Embedded HTTP server based on Jetty.
 * 
 * @see IEmbeddedServer
 */
public class JettyHttpServer implements IEmbeddedServer {

    private Server server;
    
    @Override
    public void start(Class<? extends HttpServlet> handlerClass, AdminContext adminContext, IConfiguration configuration)
            throws Exception {

        // A zero primary port counts as not configured, so start refuses before building any Jetty
        // objects.
        if (configuration.getPrimaryPort() == 0) {
            throw new JettyServerException("No valid server port given");
        }

        server = new Server();
        HttpConfiguration httpConfig = new HttpConfiguration();

        // Responses carry no Server header with the Jetty version and no Date header.
        httpConfig.setSendServerVersion(false);
        httpConfig.setSendDateHeader(false);

        // Each connector is optional, so an HTTPS-only setup gets no plain listener.
        if (configuration.getHttpPort() != 0) {           
            ServerConnector httpConnector = new ServerConnector(server, new ConnectionFactory[] {new HttpConnectionFactory(httpConfig)});
            httpConnector.setPort(configuration.getHttpPort());          
            server.addConnector(httpConnector);
        }

        if (configuration.getHttpsPort() != 0) {
            IExtendedConfiguration extendedConfiguration = configuration.getExtendedConfiguration();
            String keystoreLocation = extendedConfiguration.getKeystoreLocation();
            String keystorePassword = extendedConfiguration.getDecryptedKeystorePassword();
            String keyStoreType = extendedConfiguration.getKeystoreType();
            String keyStoreProvider = extendedConfiguration.getKeystoreProvider();
            
            // The SSL specific configuration is done in the SslContextFactory
            SslContextFactory sslContextFactory = new SslContextFactory.Server();            
            // The resolved keystore file is passed again to KeystoreChecker below, so Jetty and
            // the check read the same keystore with the same decrypted password.
            sslContextFactory.setKeyStorePath(Environment.getKeystoreFile(keystoreLocation));
            sslContextFactory.setKeyStorePassword(keystorePassword);
            sslContextFactory.setKeyStoreType(keyStoreType);
            sslContextFactory.setKeyStoreProvider(keyStoreProvider);
            // Extended SSL parameters
            setSslExtendedParameters(configuration, sslContextFactory);
            KeystoreChecker keystoreChecker = new KeystoreChecker(Environment.getKeystoreFile(keystoreLocation), keystorePassword);
            KeystoreChecker.KeystoreVerifyResult verifyResult = keystoreChecker.validateKeystore();

            // A keystore that cannot be opened or validated aborts start with the checker's
            // message rather than failing later during a TLS handshake.
            if (!verifyResult.isSuccess()) {
                throw new JettyServerException(verifyResult.getErrorMessage());
            }

            String keyAlias = configuration.getKeyAlias();
            // The alias is optional; when given it must exist in the keystore, and it then selects
            // which certificate Jetty presents.
            if (Strings.isNonEmpty(keyAlias)) {
                if (!keystoreChecker.checkAlias(keyAlias)) {
                    throw new JettyServerException("Keystore alias \"" + keyAlias
                            + "\" not found or error accessing keystore");
                }
                sslContextFactory.setCertAlias(keyAlias);
            }

            // Instantiate HTTPS specific configuration
            HttpConfiguration httpsConfig = new HttpConfiguration();
            
            // Customize internal HTTPS specific configuration with the customizer
            httpsConfig.addCustomizer(new SecureRequestCustomizer());
            
            // HTTPS Connector
            ServerConnector sslConnector = new ServerConnector(server, new ConnectionFactory[] {new SslConnectionFactory(sslContextFactory, HttpVersion.HTTP_1_1.asString()),
                    new HttpConnectionFactory(httpsConfig)});            
            // The connector chains the TLS factory, which hands decrypted bytes to the HTTP/1.1
            // factory named by the protocol string; SecureRequestCustomizer adds the TLS session
            // details to each request.
            sslConnector.setPort(configuration.getHttpsPort());
            server.addConnector(sslConnector);
        }

        // All servlets share this one root context, whichever connectors were added.
        ServletContextHandler handler = new ServletContextHandler(server, "/");
        // Add metrics handler
        handler.addServlet(MicrogatewayMetricsHandler.class, "/metrics");
        
        String basePath = configuration.isEmptyBasePath() ? "" : configuration.getBasePath();
        handler.addServlet(handlerClass, basePath + "/*");
        // Admin servlets are only mounted when an admin path is set, each action getting an exact
        // mapping, for example "/admin" plus action "status" gives "/admin/status".
        if (!configuration.getAdminPath().isEmpty()) {
            for (String adminAction : adminContext.getAdminActions()) {
                handler.addServlet(adminContext.getAdminHandler(), configuration.getAdminPath() + "/" + adminAction);
            }
        }
        
        server.getThreadPool();
        // Starting binds every configured connector; any error here is thrown out of start.
        server.start();
    }

    /**
     * Applies the optional TLS settings; an empty cipher string or CRL path leaves the Jetty
     * default in place.
     */
    private void setSslExtendedParameters(IConfiguration configuration, SslContextFactory sslContextFactory) {

        // CipherSuites
        String includeCipherSuites = configuration.getIncludeCipherSuites();
        if (Strings.isNonEmpty(includeCipherSuites)) {            
            // The comma-separated value, such as "A,B", is split into a list and copied into the
            // array Jetty expects.
            final List<String> suites = Strings.getCommaSeparated(includeCipherSuites);
            sslContextFactory.setIncludeCipherSuites(suites.toArray(new String[suites.size()]));
        }
        String excludeCipherSuites = configuration.getExcludeCipherSuites();
        if (Strings.isNonEmpty(excludeCipherSuites)) {
            final List<String> suites = Strings.getCommaSeparated(excludeCipherSuites);
            sslContextFactory.setExcludeCipherSuites(suites.toArray(new String[suites.size()]));
        }

        // Setup for client authentication based on certificates
        if (configuration.getNeedClientAuth()) {
            // Only true values are applied; need rejects handshakes without a client certificate,
            // while want asks for one but still accepts clients without.
            sslContextFactory.setNeedClientAuth(true);
        }
        if (configuration.getWantClientAuth()) {
            sslContextFactory.setWantClientAuth(true);
        }

        String crlPath = configuration.getCrlPath();
        if (Strings.isNonEmpty(crlPath)) {
            // The CRL path is relative to the config directory, so "crl.pem" becomes the config
            // directory followed by "/crl.pem".
            sslContextFactory.setCrlPath(Environment.getConfigDir() + "/" + crlPath);
        }

        // Unlike the other settings this is always applied, whatever value the configuration
        // returns.
        sslContextFactory.setMaxCertPathLength(configuration.getMaxCertPathLength());

    }

    @Override
    public void stop() throws Exception {
        this.server.stop();
    }

    @Override
    public ServerStatistics getServerStatistics() {
        int threads = 0;
        int maxThreads = 0;
        // A QueuedThreadPool also supplies its maximum; any other pool reports a maximum of 0, and
        // no pool at all gives 0 and 0.
        ThreadPool threadPool = this.server.getThreadPool();
        if (threadPool != null) {
            threads = threadPool.getThreads();            
            if (threadPool instanceof QueuedThreadPool) {
                QueuedThreadPool queuedThreadPool = (QueuedThreadPool) threadPool;
                threads = queuedThreadPool.getThreads();
                maxThreads = queuedThreadPool.getMaxThreads();
            }
        }
        return new ServerStatistics(threads, maxThreads);
    }
}
