/*
 * Extends the store definition with a flag that tells whether an import was carried out.
 */
package com.zallador.microgateway.security;

import com.zallador.microgateway.config.extended.yaml.model.KeyTrustStoreDef;
import com.zallador.microgateway.server.util.Strings;

public class KeyAndTrustStoreImportResult extends KeyTrustStoreDef {
	private boolean importPerformed = false;
	
	public boolean isImportPerformed() {
		return importPerformed;
	}
	public void setImportPerformed(boolean importPerformed) {
		this.importPerformed = importPerformed;
	}
	/**
	 * True only when an import was performed and a location is set. For example, an import with an
	 * empty location gives false.
	 */
	public boolean isNewTruststoreCreated() {
		return isImportPerformed() && Strings.isNonEmpty(getLocation());
	}	
}
