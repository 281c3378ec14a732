/*
 * Static entry points for passman setup. createInstance builds a PassmanManager over the global
 * configuration. getElasticSearchPassword instead reads through the "passman" bean from
 * ConfigProvider.
 */
package com.zallador.microgateway.auth.passman;

import com.zallador.microgateway.options.IConfiguration;
import com.zallador.microgateway.server.Microgateway;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.security.IPasswordManager;

/** Passman is used for storing and retrieving passwords.
 *  */

public final class PassmanFactory {
	private PassmanFactory() {
	}
    
	public static void initSecurity() {
		// Sets the JVM-wide entropy source property that SecureRandom seeding reads.
		System.setProperty("java.security.egd","file:/dev/urandom");
	}

	public static void initEntrust() {
		PassmanManager.setProvider();
	}

	public static PassmanManager createInstance() {
		IConfiguration configuration = Microgateway.getGlobalContext().getConfiguration();
		// Each call builds a new manager, but the PassMan stores it opens are static and shared.
		return new PassmanManager(new PassmanAdministrator(configuration));
	}

	public static String getElasticSearchPassword() throws Exception {
		IPasswordManager pm = (IPasswordManager)ConfigProvider.getInstance().getBeanProvider().getBean("passman");
		return pm.retrievePassword("gateway.destination.elasticsearch.handle");
	}
}
