/*
 * Stores and retrieves encrypted passwords through two PassMan stores held in static fields. One
 * is a gateway store built from files located by PassmanAdministrator; the other is an internal
 * store in the passman directory. Each store is opened lazily by a synchronized init method. Only
 * the first call does the work, even if opening fails, in which case the store stays null and
 * later calls return null or do nothing. retrievePassword asks the gateway store first and falls
 * back to the internal one. Before the internal store opens, checkWriteableAndMove may redirect it
 * to a copy under the root directory.
 */
package com.zallador.microgateway.auth.passman;

import com.entrust.toolkit.security.provider.Initializer;
import com.zallador.microgateway.logging.MGLog;
import com.zallador.microgateway.server.util.ConsoleLog;
import com.zallador.microgateway.server.util.Environment;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.logging.provider.ILogger;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.logging.provider.ILoggingResources;
import com.webmethods.sc.WmSecureString;
import com.webmethods.sc.security.passman.PasswordWrapper;
import com.webmethods.sc.security.passman.impl.PassMan;
import com.webmethods.sc.security.passman.impl.PassManConfig;
import com.webmethods.sc.security.passman.impl.PassManFactory;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.Map;

public class PassmanManager {
	private static final ILoggingResources LOG_RES = ConfigProvider.getInstance().getLoggingProvider().getLoggingResources(ILoggerProvider.LoggingFacility.MICROGATEWAY);
	private static final ILogger logger = LOG_RES.logger();
	private static final String GATEWAY_TXT_PREFUX = "Gateway password file: ";
	private static final String PASSMAN_OPEN_STATUS_OK = "(successfully opened)";
	private static final String PASSMAN_OPEN_STATUS_ERROR = "(passman eror - not opened)";

	/**
	 * Tried in this order by getGatewayPassMan; the internal store uses only the first entry.
	 */
	private static final String[] PASSMAN_MASTER_PWDS = {
		"com.webmethods.sc.security.passman.impl.masterpw.entrust.EntrustAesMasterPassword",
		"com.webmethods.sc.security.passman.impl.masterpw.entrust.EntrustMasterPassword",
	};
	/**
	 * Every entry is registered in each configuration; the default code below selects the one used
	 * for new encryption and sanity checks.
	 */
	private static final String[] PASSMAN_ENCRYPTIONS = {
		"com.webmethods.sc.security.passman.impl.encryption.EncryptorImpl",
		"com.webmethods.sc.security.passman.impl.encryption.DefaultEncryptor",
		"com.webmethods.sc.security.passman.impl.encryption.entrust.EntrustEncryptor",
		"com.webmethods.sc.security.passman.impl.encryption.entrust.EntrustAesEncryptor"
	};
	private static final String PASSMAN_DEFAULT_ENCRYPT_CODE = "EntrustAes";
	
	/**
	 * Static state shared by every PassmanManager instance; the init flags stop a store from being
	 * reopened after a failed attempt.
	 */
	private static PassMan gatewayPassman = null;
	private static PassMan internalPassman = null;
	private static boolean gatewayPassmanInit = false;
	private static boolean internalPassmanInit = false;
	private static boolean providerInit = false;
	
	private PassmanAdministrator passmanAdministrator;
	
	/**
	 * Creates the MicroGateway password manager (PassMan). It is used to store and retrieve password (encrypted).
	 * <p>
	 * The gateway and internal password stores are opened lazily on first use.
	 */
	PassmanManager(PassmanAdministrator passmanAdministrator) {
		this.passmanAdministrator = passmanAdministrator;
	}

    /**
     * Retrieves the password associated with the passed in handle.
     * @param handle PasswordWrapper handle
     * @return The password related to the given handle
     */
    public String retrievePassword(String handle) {
    	trace("retrievePassword for handle: " + handle);
    	initGatewayPassman();
    	
		// Null when the gateway store did not open or has no such handle; both cases fall through
		// to the internal store.
		WmSecureString pwd = (gatewayPassman != null) ? gatewayPassman.retrievePassword(handle) : null;
		String decyptedPassword;
		if(pwd != null)	{
			decyptedPassword = pwd.toString();
		} else {
			// Also null when the internal store lacks the handle or failed to open.
			decyptedPassword = retrieveInternalPassword(handle);
		}

		return decyptedPassword;
    }

    /**
     * Encrypts the password and stores it under the given handle in the gateway data file.
     * @param handle PasswordWrapper handle
     * @param password the password to be stored
     */
    public void storePassword(String handle, String password) {
    	trace("storePassword for handle: " + handle);
		initGatewayPassman();
		
 		// A failed gateway open skips the store silently; no exception reaches the caller.
 		if(gatewayPassman != null) {
	    	gatewayPassman.storePassword(handle, new WmSecureString(password));
	        logHandles(gatewayPassman, "after store");
 		}
 		trace("storePassword done");
	}

	public String retrieveInternalPassword(String handle) {
    	trace("retrieveInternalPassword for handle: " + handle);
    	initInternalPassman();
    	
		WmSecureString pwd = (internalPassman != null) ? internalPassman.retrievePassword(handle) : null;

		// Null either when the store failed to open or when the handle is absent; callers cannot
		// tell which.
		return (pwd == null) ? null : pwd.toString();
    }

	public void storeInternalPassword(String handle, String password) {
    	trace("storeInternalPassword for handle: " + handle);
		initInternalPassman();
		
 		if(internalPassman != null) {
	    	internalPassman.storePassword(handle, new WmSecureString(password));
	        logHandles(internalPassman, "after store");
 		}
 		trace("storeInternalPassword done");
	}

	/**
	 * Stores an already encrypted password wrapper directly into the internal data store, without encrypting it again.
	 */
	public void storeInternalAlreadyEncrypted(String handle, PasswordWrapper wrapper) {
		trace("storeInternalAlreadyEncrypted: " + handle);
		initInternalPassman();

		if(internalPassman != null) {
			// Writes the wrapper as-is to the shared DefaultDataStore behind
			// PassmanInternalDatastore, skipping encryption; if the internal store failed to open,
			// the wrapper is dropped.
			PassmanInternalDatastore.getDefaultDataStoreInstance().store(handle, wrapper);
			logHandles(internalPassman, "after storeAlreadyEncrypted");
		}
		trace("storeInternalAlreadyEncrypted done");
	}

	public void cleanup() {
    	// Removes only a temporary gateway folder; the opened static stores remain in use.
    	passmanAdministrator.cleanup();
	}
	
	public String getPassmanStatus() {
    	if(!gatewayPassmanInit) {
    		// Reported until the first gateway password call triggers initGatewayPassman.
    		return GATEWAY_TXT_PREFUX + "not yet initialized";
    	}
    	
		return getGatewayPassmanOpenStatus();
	}
	
	private synchronized void initGatewayPassman() {
		if(!gatewayPassmanInit) {
	    	boolean tranferred = passmanAdministrator.transferPassmanFiles();
	    	trace("files transferred: " + tranferred + ", data file: " + passmanAdministrator.getPassmanDataFile());
	    	// If the transfer fails, gatewayPassman stays null and the console status shows an
	    	// open error.
	    	if(tranferred) {
				try {
					setProvider();
					gatewayPassman = getGatewayPassMan();
					logHandles(gatewayPassman, "initGatewayPassman");
				} catch (Exception e) {
					trace("PassmanManager init failure: " + e);
					logger.error("PassmanManager init failure", e);
				}
	    	}
	    	logOpenStatus(gatewayPassman);
	    	// Set even on failure, so later calls do not repeat the transfer, which would create
	    	// yet another temporary folder.
	    	gatewayPassmanInit = true;
	    	trace("init done, gatewayPassman: " + gatewayPassman);
		}
	}

	// tries each master password implementation in turn, rethrowing the last failure
	private PassMan getGatewayPassMan() throws Exception  {
		// A placeholder; with a non-empty array it is always replaced before the throw, so the
		// thrown error is the last real failure.
		Exception saveException = new Exception("");
		for(int masterPwdIdx = 0 ; masterPwdIdx < PASSMAN_MASTER_PWDS.length ; masterPwdIdx++) {
			try {
				PassManConfig configData = getConfigDataGateway(masterPwdIdx);
				// The first implementation that opens wins; for example, if index 0 throws and
				// index 1 succeeds, the store from index 1 is returned.
				return (PassManFactory.create(configData));
			} catch (Exception e) {
				saveException = e;
			}
		}
		
		throw saveException;
	}

	private synchronized void initInternalPassman() {
		if(!internalPassmanInit) {
	    	trace("init");
			try {
				setProvider();
				// Must precede the configuration step, because it can set the alternate folder
				// that getConfigDataInternal reads.
				checkWriteableAndMove();
				
				PassManConfig configData = getConfigDataInternal();
				
		    	internalPassman = PassManFactory.create(configData);
				logHandles(internalPassman, "initInternalPassman");
			} catch (Exception e) {
				trace("PassmanManager init failure: " + e);
				logger.error("PassmanManager init failure", e);
			}
	    	// Set even after an exception, so a failed internal open is not retried.
	    	internalPassmanInit = true;
	    	trace("init done, internalPassman: " + internalPassman);
		}
	}
	
	private void checkWriteableAndMove() throws IOException {
		Path passmanFile1 = Paths.get(passmanAdministrator.getInternalPassmanDataFile());
		Path passmanFile2 = Paths.get(passmanAdministrator.getInternalPassmanWorkFile());
		
		// Checks the data file and the work file; a missing file counts as writable.
		boolean writeable = isWritable(passmanFile1) && isWritable(passmanFile2);
		trace("Internal Passman files writeable: " + writeable);
		
		if(!writeable) {
			String destinationFolder = Environment.getRootDir();
			// Copies the whole passman directory into the root directory, keeping any files
			// already there, then points the internal master and data paths at it.
			copyIfNotExist(Environment.getPassmanDir(), destinationFolder);
			
			passmanAdministrator.setAlternateInternalPassmanFolder(destinationFolder);
			trace("use passman files at: " + destinationFolder);
		}
	}
	
	private boolean isWritable(Path file) {
		if (!file.toFile().exists()) {
			// A file that does not exist yet counts as writable, so a fresh directory stays in
			// use.
			return true;
		}
		
		return Files.isWritable(file);
	}
	
	
	/**
	 * Copies each file only when the target is absent, so a copy made on an earlier run is kept as
	 * is.
	 */
	private void copyIfNotExist(String sourceFolder, final String destinationFolder) throws IOException {
		final Path sourceFolderPath = Paths.get(sourceFolder);
		final Path destinationFolderPath = Paths.get(destinationFolder);
		trace("copyIfNotExist to: " + destinationFolder);
		
		Files.walkFileTree(sourceFolderPath, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
                // For example, source /a/passman and file /a/passman/intmpw.dat resolve to
                // <destination>/intmpw.dat.
                final Path target = destinationFolderPath.resolve(sourceFolderPath.relativize(file));
                if(!target.toFile().exists()) {
        			trace("visitFile: copy " + file + " to: " + target);
        			// createFile throws if the target appears between the existence check and this
        			// call.
        			Files.createFile(target);
                    byte[] content = Files.readAllBytes(file);
                    Files.write(target, content);
                }

                return FileVisitResult.CONTINUE;
            }
        });
	}
	
	/**
	 * Guarded by providerInit so providers are registered at most once; both init methods and
	 * PassmanFactory.initEntrust call it.
	 */
	public static void setProvider() {
		if(!providerInit) {
			MGLog.trace("Passman provider initialize start");
	  		 Initializer.getInstance().setProviders(4);
	  		 MGLog.trace("Passman provider initialize end");
	  		providerInit = true;
		}
	}

	/**
	 * Configuration data used for both encryption and decryption.
	 * @return PassManConfig
	 */
	private PassManConfig getConfigDataGateway(int masterPwdIdx) {
		// Passes the adapter class name so the passman library creates PassmanGatewayDatastore for
		// the data file.
		return getPassmanConfig(passmanAdministrator.getPassmanMasterFile(), passmanAdministrator.getPassmanDataFile(), PassmanGatewayDatastore.class.getName(), "gateway", masterPwdIdx);
	}

	/**
	 * Internal configuration data used for both encryption and decryption.
	 * @return PassManConfig
	 */
	private PassManConfig getConfigDataInternal() {
		// Uses master implementation index 0 and the internal paths, which include any alternate
		// folder.
		return getPassmanConfig(passmanAdministrator.getInternalPassmanMasterFile(), passmanAdministrator.getInternalPassmanDataFile(), PassmanInternalDatastore.class.getName(), "internal");
	}

	/**
	 * Registers all encryptors and sets the default and sanity encryptor code. The master password
	 * implementation is picked by index and the datastore class is named; each gets a "fileName"
	 * property.
	 */
	private PassManConfig getPassmanConfig(String masterFile, String dataFile, String datastoreClass, String configName, int masterPwdIdx) {
		MGLog.trace("config with masterFile: " + masterFile + " and data file: " + dataFile);
		
		PassManConfig config = new PassManConfig();
		
		for (int i = 0; i < PASSMAN_ENCRYPTIONS.length; i++) {
			config.addEncryptor(PASSMAN_ENCRYPTIONS[i], null);
		}
		config.setConfigName(configName);
		config.setDefaultEncryptorCode(PASSMAN_DEFAULT_ENCRYPT_CODE);
		config.setSanityEncryptorCode(PASSMAN_DEFAULT_ENCRYPT_CODE);
		
		Map <String,String> masterProps = new HashMap<>();
		masterProps.put("fileName", masterFile);
		config.setMasterPassword(PASSMAN_MASTER_PWDS[masterPwdIdx], masterProps);
		
		Map <String,String> dsProps = new HashMap<>();
		dsProps.put("fileName", dataFile);
		config.setDataStore(datastoreClass, dsProps);

		return config;
	}

	private PassManConfig getPassmanConfig(String masterFile, String dataFile, String datastoreClass, String configName) {
		return getPassmanConfig(masterFile, dataFile, datastoreClass,configName, 0);
	}
	

	private void logOpenStatus(PassMan initializedPassMan) {
    	String initStatus =  (initializedPassMan != null) ?  PASSMAN_OPEN_STATUS_OK : PASSMAN_OPEN_STATUS_ERROR;
    	// For example, INTERNAL status with an opened store prints "Gateway password file: used
    	// from internal file (successfully opened)".
    	ConsoleLog.outWithPrefix(getGatewayPassmanOpenStatus() + " " + initStatus);
	}

	private String getGatewayPassmanOpenStatus() {
		String logTxt = "";
		switch (passmanAdministrator.getGatewayPassmanStatus()) {
		case PassmanAdministrator.GATEWAY_PASSMAN_S_UNUSED:
			logTxt =  GATEWAY_TXT_PREFUX + "unused or failure";
			break;
		case PassmanAdministrator.GATEWAY_PASSMAN_S_TEMPORARY:
			logTxt = GATEWAY_TXT_PREFUX + "used from API Gateway";
			break;
		case PassmanAdministrator.GATEWAY_PASSMAN_S_INTERNAL:
			logTxt = GATEWAY_TXT_PREFUX + "used from internal file";
			break;
		default:
			// Reached only for a status value other than the three constants.
			logTxt = GATEWAY_TXT_PREFUX + "unknown status";
			break;
		}
		
		return logTxt;
	}

	public String getInternalPasswordHandles() {
    	initInternalPassman();
		// Opens the internal store if needed; an empty string means it failed to open.
		return getAllHandles(internalPassman, "Internal");
	}
	
	private void logHandles(PassMan pm, String txt) {
		logHandles(getAllHandles(pm, txt));
	}
	
	private String getAllHandles(PassMan pm, String txt) {
		StringBuilder sb = new StringBuilder();
		if(pm != null) {
			String[] handles = pm.listHandles();
			
			// For example, handles "a" and "b" with txt "Internal" give "Internal passman handles
			// (2):" followed by "  a" and "  b", each on its own line.
			sb.append(txt + " passman handles (" + handles.length + "):" + "\n");
			for (String h : handles) {
				sb.append("  " + h + "\n");
			}
		}
		
		return sb.toString();
	}

	private void logHandles(String txt) {
		logger.traceString(txt);
	}

	public void trace(String txt) {
		// Logs under the runtime class of this object.
		MGLog.trace(getClass(), txt);
	}
}
