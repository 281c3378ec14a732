/*
 * A DataStore adapter for the gateway store, named by class in PassmanManager's gateway
 * configuration so the passman library creates it. Every call is forwarded to one static
 * DefaultDataStore shared by all instances. Because that delegate is static, each constructor call
 * resets its file name to the bare gateway data file name, and setFileName changes it for every
 * instance.
 */
package com.zallador.microgateway.auth.passman;

import com.zallador.microgateway.logging.MGLog;
import com.webmethods.sc.security.passman.PasswordWrapper;
import com.webmethods.sc.security.passman.datastore.DataStore;
import com.webmethods.sc.security.passman.impl.datastore.DefaultDataStore;

public class PassmanGatewayDatastore implements DataStore {
	private String dataFileName = PassmanAdministrator.PASSMAN_GATEWAY_DATA_FILE;
	
	/**
	 * Static, so the stored data and the file name are process-wide rather than per instance.
	 */
	private static final DefaultDataStore passmanDS = new DefaultDataStore();
	
	public PassmanGatewayDatastore() {
		// Runs on every construction, overwriting any file name set earlier through another
		// instance.
		passmanDS.setFileName(PassmanAdministrator.PASSMAN_GATEWAY_DATA_FILE);
	}

	public static DefaultDataStore getDefaultDataStoreInstance() {
		return passmanDS;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return dataFileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName)  throws PassmanException {
		trace("setFileName: " + fileName);
		
		// Rejects null or empty names before the shared delegate is touched, so the last valid
		// name stays in effect.
		if((fileName == null) || (fileName.length() == 0)) {
			throw new PassmanException("bad passman data file specified");			
		}
		dataFileName = fileName;
		passmanDS.setFileName(fileName);
	}

	public PasswordWrapper retrieve(String inHandle) {
		trace("retrieve() " + inHandle);
		return passmanDS.retrieve(inHandle);
	}

	public void store(String inHandle, PasswordWrapper inWrapper) {
		passmanDS.store(inHandle, inWrapper);
	}

	public PasswordWrapper remove(String inHandle) {
		// Returns null in every case, whatever the delegate removed.
		passmanDS.remove(inHandle);
		return null;
	}
	
	public String[] listHandles() {
		return passmanDS.listHandles();
	}
	
	public void beginTransaction() {
		passmanDS.beginTransaction();
	}
	
	public void commitTransaction() {
		passmanDS.commitTransaction();
	}
	
	public void rollbackTransaction() {
		passmanDS.rollbackTransaction();
	}

	private void trace(String txt) {
		MGLog.trace(txt);
	}

}
