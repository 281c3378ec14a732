/*
 * A DataStore adapter for the internal store, named by class in PassmanManager's internal
 * configuration so the passman library creates it. Every call is forwarded to one static
 * DefaultDataStore. PassmanManager also writes to that delegate directly through
 * getDefaultDataStoreInstance. Each constructor call resets the delegate's file name to the bare
 * internal data file name, and setFileName changes it for all instances. Unlike the gateway
 * adapter, it traces before and after each store and transaction step, so the trace log shows
 * whether a delegate call returned.
 */
package com.zallador.microgateway.auth.passman;

import com.zallador.microgateway.logging.MGLog;
import com.webmethods.sc.security.passman.PasswordWrapper;
import com.webmethods.sc.security.passman.datastore.DataStore;
import com.webmethods.sc.security.passman.impl.datastore.DefaultDataStore;

public class PassmanInternalDatastore implements DataStore {
	private String dataFileName = PassmanAdministrator.PASSMAN_INTERNAL_DATA_FILE;
	
	/**
	 * Static and shared with storeInternalAlreadyEncrypted, which bypasses the PassMan layer.
	 */
	private static final DefaultDataStore passmanDS = new DefaultDataStore();
	
	public PassmanInternalDatastore() {
		// Runs on every construction, overwriting any file name set earlier.
		passmanDS.setFileName(PassmanAdministrator.PASSMAN_INTERNAL_DATA_FILE);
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
		
		// Null or empty names throw before the shared delegate is changed.
		if((fileName == null) || (fileName.length() == 0)) {
			throw new PassmanException("bad passman data file specified");			
		}
		dataFileName = fileName;
		passmanDS.setFileName(fileName);
	}

	public PasswordWrapper retrieve(String inHandle) {
		trace("retrieve(" + inHandle + ")");
		PasswordWrapper pw = passmanDS.retrieve(inHandle);
		// Logged only when the delegate returns normally.
		trace("done");
		
		return pw;
	}

	public void store(String inHandle, PasswordWrapper inWrapper) {
		trace("store() " + inHandle);
		passmanDS.store(inHandle, inWrapper);
		trace("store() done");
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
		trace("begin()");
		passmanDS.beginTransaction();
		trace("begin() done");
	}
	
	public void commitTransaction() {
		trace("commit()");
		passmanDS.commitTransaction();
		trace("commit() done");
	}
	
	public void rollbackTransaction() {
		trace("rollback()");
		passmanDS.rollbackTransaction();
		trace("rollback() done");
	}

	private void trace(String txt) {
		MGLog.trace(txt);
	}

}
