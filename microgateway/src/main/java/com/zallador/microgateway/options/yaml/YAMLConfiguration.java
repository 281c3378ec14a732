/*
 * Holds the top-level sections of the microgateway YAML configuration as Jackson-mapped objects,
 * on top of the faults and extended settings kept by YAMLSettings. The no-argument constructor
 * leaves several sections null. The boolean constructor fills every section with a fresh default
 * object. YAMLEnvironmentVariables serializes that filled object, with extended settings off, as a
 * template whose keys decide which environment variables are looked up, and reads patched YAML
 * back into this type.
 */
package com.zallador.microgateway.options.yaml;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.zallador.microgateway.config.extended.yaml.YAMLSettings;
import com.zallador.microgateway.config.extended.yaml.model.Extended_settings;
import com.zallador.microgateway.config.extended.yaml.model.Faults;
import com.zallador.microgateway.options.yaml.model.Admin_api;
import com.zallador.microgateway.options.yaml.model.Api_endpoint;
import com.zallador.microgateway.options.yaml.model.Api_gateway;
import com.zallador.microgateway.options.yaml.model.Applications_sync;
import com.zallador.microgateway.options.yaml.model.Archive;
import com.zallador.microgateway.options.yaml.model.Downloads;
import com.zallador.microgateway.options.yaml.model.Global_options;
import com.zallador.microgateway.options.yaml.model.Jvm_options;
import com.zallador.microgateway.options.yaml.model.Logging;
import com.zallador.microgateway.options.yaml.model.MicrogatewayPool;
import com.zallador.microgateway.options.yaml.model.Policies;
import com.zallador.microgateway.options.yaml.model.Ports;
import com.zallador.microgateway.options.yaml.model.Publish;
import com.zallador.microgateway.options.yaml.model.Ssl_options;

/**
 * Jackson writes the listed properties first, in this order, and any other properties after them.
 */
@JsonPropertyOrder({"ports","api_gateway","admin_api","downloads", "archive", "policies", "logging", "applications_sync", "user_options", "ssl_options", "jvm_options"})
public class YAMLConfiguration extends YAMLSettings {

	// These key names must equal the serialized property names, because YAMLEnvironmentVariables
	// uses them to find sections in the YAML tree and to build variable names.
	public static final String YAML_NAME_ADMIN_API = "admin_api";

	public static final String YAML_NAME_API_GATEWAY = "api_gateway";

	// The leaf name under both api_gateway and admin_api whose value is restored after an
	// environment update unless an update targets it.
	public static final String YAML_NAME_PW = "password";
	
	public static final String YAML_NAME_GATEWAY_DIR = "dir";
	
	public static final String YAML_NAME_LOGGING ="logging";
	
	// If a key path contains this name, array values from environment variables are split on " -"
	// instead of a single space.
	public static final String YAML_JVM_OPTIONS = "jvm_options";

	// This field is initialized here and guarded by its setter, so getPorts never returns null;
	// the same holds for api_gateway and publish.
	private Ports ports = new Ports();

	// The no-argument constructor leaves this null, like admin_api, logging, archive, downloads,
	// policies, applications_sync and microgatewayPool, so callers must check for null.
	private Api_endpoint api_endpoint;

	private Api_gateway api_gateway = new Api_gateway();

	private Admin_api admin_api;
		
	private Logging logging;

	private Archive archive;
	
	private Downloads downloads;

	private Policies policies;
	
	private Applications_sync applications_sync;
		
	private MicrogatewayPool microgatewayPool;

	// This has a default instance, but setSsl_options and setJvm_options accept null, unlike the
	// guarded setters.
	private Ssl_options ssl_options = new Ssl_options();

	private Jvm_options jvm_options = new Jvm_options();
	
	private Publish publish = new Publish();
	
	private Global_options global_options = new Global_options();

	/**
	 * Default constructor
	 */
	public YAMLConfiguration() {
	}
		
	
	/**
	 * Constructor where all entries of the YAML configuration are initialized
	 * @param withExtendedSettings extended settings are initialized if true
	 */
	public YAMLConfiguration(boolean withExtendedSettings) {
		// A default object for every section makes serialization emit the full key tree, which
		// serves as the set of recognized environment variables.
		setPorts(new Ports());
		setApi_endpoint(new Api_endpoint());
		setApi_gateway(new Api_gateway());
		setAdmin_api(new Admin_api());
		setLogging(new Logging());
		setArchive(new Archive());
		setDownloads(new Downloads());
		setPolicies(new Policies());
		setApplications_sync(new Applications_sync());
		setSsl_options(new Ssl_options());
		setJvm_options(new Jvm_options());
		setPublish(new Publish());
		setGlobal_options(new Global_options());
		setMicrogatewayPool(new MicrogatewayPool());
		// With false, faults and extended settings stay null, so the template holds no keys below
		// them.
		if (withExtendedSettings){
			setFaults(new Faults());
			setExtended_settings(new Extended_settings());
		} else {
			setFaults(null);
			setExtended_settings(null);
		}
	}

	public Ports getPorts() {
		return ports;
	}

	public void setPorts(Ports ports) {
		// An explicit null, for instance from a null YAML section, is replaced by a default so the
		// field stays non-null.
		this.ports = ports != null ? ports : new Ports();
	}

	public Api_endpoint getApi_endpoint() {
		return api_endpoint;
	}

	public void setApi_endpoint(Api_endpoint api_endpoint) {
		this.api_endpoint = api_endpoint;
	}

	public Api_gateway getApi_gateway() {
		return api_gateway;
	}

	public void setApi_gateway(Api_gateway api_gateway) {
		this.api_gateway = api_gateway != null ? api_gateway : new Api_gateway();
	}

	public Admin_api getAdmin_api() {
		return admin_api;
	}

	public void setAdmin_api(Admin_api admin_api) {
		this.admin_api = admin_api;
	}

	public Policies getPolicies() {
		return policies;
	}

	public void setPolicies(Policies policies) {
		this.policies = policies;
	}

	public Logging getLogging() {
		return logging;
	}

	public void setLogging(Logging logging) {
		this.logging = logging;
	}

	public Archive getArchive() {
		return archive;
	}

	public void setArchive(Archive archive) {
		this.archive = archive;
	}

	public Downloads getDownloads() {
		return downloads;
	}

	public void setDownloads(Downloads downloads) {
		this.downloads = downloads;
	}

	public Applications_sync getApplications_sync() {
		return applications_sync;
	}

	public void setApplications_sync(Applications_sync applications_sync) {
		this.applications_sync = applications_sync;
	}

	public MicrogatewayPool getMicrogatewayPool() {
		return microgatewayPool;
	}

	public void setMicrogatewayPool(MicrogatewayPool microgatewayPool) {
		this.microgatewayPool = microgatewayPool;
	}

	public Ssl_options getSsl_options() {
		return ssl_options;
	}

	public void setSsl_options(Ssl_options ssl_options) {
		this.ssl_options = ssl_options;
	}

	public Jvm_options getJvm_options() {
		return jvm_options;
	}

	public void setJvm_options(Jvm_options jvm_options) {
		this.jvm_options = jvm_options;
	}


	public Publish getPublish() {
		return publish;
	}


	public void setPublish(Publish publish) {
		this.publish = publish !=null ? publish : new Publish();
	}

	public Global_options getGlobal_options() {
		return global_options;
	}


	// This setter is private, so only this class, through the boolean constructor, replaces the
	// global options object.
	private void setGlobal_options(Global_options global_options) {
		this.global_options = global_options;
	}
	

}
