/*
 * Builds the file and directory paths of a microgateway installation from one root directory,
 * taken from the MICROGATEWAY_DIR environment variable or else the working directory, and holds
 * fixed names and defaults. The path helpers call getRootDir on every use, so an invalid
 * MICROGATEWAY_DIR raises MicrogatewayRuntimeException from whichever helper runs first. Parts are
 * joined with the platform separator through appendSeparator.
 */
package com.zallador.microgateway.server.util;

import com.zallador.microgateway.server.MicrogatewayRuntimeException;

import java.io.File;

public final class Environment {

	private Environment() { /*utils class*/ }

	public static final String MICROGATEWAY_FILE_PREFIX = "gw.";
	public static final String MICROGATEWAY_DEFAULT_ADMIN_PATH = "/rest/microgateway";
	public static final String MICROGATEWAY_DEFAULT_LOG_LEVEL = "ERROR";
	public static final String MICROGATEWAY_DEFAULT_LOG_PATH = "logs";
    public static final String MICROGATEWAY_CONFIG_DIR = "config";
    public static final String MICROGATEWAY_PASSMAN_DIR = "passman";
    public static final String MICROGATEWAY_FILES_DIR = "files";
    
    public static final String OPT_ZALLADOR_DIR = "/opt/zallador";   
    public static final String MICROGATEWAY_DOCKER_DIR = OPT_ZALLADOR_DIR + "/Microgateway";
    
    public static final String MICROGATEWAY_JRE_LINUX = "microgateway-jre-linux";
    public static final String MICROGATEWAY_JRE_LINUX_MUSL = "microgateway-jre-linux-musl";
    public static final String MICROGATEWAY_JRE_WINDOWS = "microgateway-jre-win";

    public static final String MICROGATEWAY_ADDUSER_SCRIPT = "adduser.sh";
    public static final String MICROGATEWAY_K8S_LIFENESS = "k8s-lifenesscheck.sh";
    public static final String MICROGATEWAY_K8S_READINESS = "k8s-readinesscheck.sh";
    
    public static final String MICROGATEWAY_SYSTEM_SETTINGS = "system-settings.yml";

    public static final int MICROGATEWAY_DEFAULT_AS_CONNECTION_TIMEOUT = 30;
    public static final int MICROGATEWAY_DEFAULT_AS_POLLING_INTERVAL = 1000;
    
    public static String getAliveFilename(int port) {
    	// With MICROGATEWAY_DIR unset on Unix and port 8080, this gives "./gw.8080.alive".
    	return getRootDir() + MICROGATEWAY_FILE_PREFIX + port + ".alive";
    }
    
    public static int getPortFromAliveFile(String fileName) {
    	if (fileName != null) {
    		// Only a name of exactly three dot-separated parts ending in "alive" is parsed:
    		// "gw.8080.alive" passes "8080" to Strings.getInteger. A null name or any other shape
    		// returns 0.
    		String[] parts = fileName.split("\\.");
			// expected: "gw.xxxx.alive"
			if (parts.length == 3 && "alive".equals(parts[2])) {
				return Strings.getInteger(parts[1]);
			}
    	}
    	return 0;
    }
    
    public static String getLogFilename(String rootDir, int port) {
    	// A null or empty root gives a bare name such as "gw.8080.log", while "logs" gives
    	// "logs/gw.8080.log" on Unix.
    	if(rootDir!=null && !rootDir.isEmpty()) {
    		rootDir = appendSeparator(rootDir);
    	} else {
    		rootDir = "";
    	}
    	
    	return rootDir + MICROGATEWAY_FILE_PREFIX + port + ".log";
    }
    
    public static String getRootDir() {
    	String rootDir = System.getenv("MICROGATEWAY_DIR");
    	if (rootDir == null) {
        	rootDir = ".";
    	} else {
    		// Only an explicitly set directory is checked; the default "." is used without a
    		// check.
    		verifyRoot(rootDir);
    	}
    	return appendSeparator(rootDir);
    }
    
	private static void verifyRoot(String dir) {
		File f = new File(dir);
		if (!f.isDirectory()) {
			throw new MicrogatewayRuntimeException("invalid setting of MICROGATEWAY_DIR: " + dir);
		}
	}    
    
    public static String appendSeparator(String path) {
    	String sep = Environment.getSeparator();
    	// The separator is added only when it is missing, so "config" and "config/" both become
    	// "config/".
    	if (!path.endsWith(sep)) {
    		path += sep;
    	}
    	return path;
    }
	
	public static String getMessageFileDir() {
		String base = getRootDir();
		String relPath = MICROGATEWAY_FILES_DIR;
		if (base.isEmpty()) {
			return relPath;
		}
		return base + relPath;
	}

    public static String getConfigDir() {
    	String base = getRootDir();
    	String relPath = MICROGATEWAY_CONFIG_DIR;
    	if (base.isEmpty()) {
    		return relPath;
    	}
        return base + relPath;
    }
    
	public static String getPassmanDir() {
		// getConfigDir returns no trailing separator, so one is inserted here, giving
		// "./config/passman" by default on Unix.
		return getConfigDir() + Environment.getSeparator() + MICROGATEWAY_PASSMAN_DIR;
	}

	public static String getKeystoreFile(String location) {
		// The location is appended to the root directory, so it is resolved relative to that root.
		return getRootDir() + location;
	}

	public static String getSeparator() {
		String separator = System.getProperty("file.separator");
		return (separator == null) ? "/" : separator;
	}
	
	public static String getJavaExePath() {
		// Joins java.home with bin and java, the launcher path of the running JRE.
		return System.getProperty("java.home") + 
			   getSeparator() + "bin" + 
			   getSeparator() + "java";
	}
}
