/*
 * Loads key stores from files, lists their aliases as certificate or key entries, and writes
 * entries back into an existing store file. Every method opens the file anew and closes it through
 * try-with-resources, so no KeyStore is kept between calls. Each method uses the store type chosen
 * at construction (JKS by default), except loadStore, which takes its own type. The store methods
 * merge into the file's current content: they load it, set the entries, then rewrite the whole
 * file with the same password.
 */
package com.zallador.microgateway.security;

import com.zallador.microgateway.logging.MGLog;
import com.zallador.microgateway.security.model.CertificateEntry;
import com.zallador.microgateway.security.model.KeyEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class KeyAndTrustStoreBasics {
	/**
	 * KeyStore.getInstance type used by every method except loadStore, for example "JKS" or
	 * "PKCS12".
	 */
	private String storeType;
	
	public KeyAndTrustStoreBasics() {
		this("JKS");
	}
	public KeyAndTrustStoreBasics(String storeType) {
		this.storeType = storeType;
	}
	
	/**
	 * Returns true only if the file opens and loads with the password. A missing file, wrong
	 * password, unknown type or null argument each end in one of the caught exceptions and give
	 * false.
	 */
	public boolean check(String location, String storePass) {
		try {
			
			try (FileInputStream is = new FileInputStream(new File(location))) {
				KeyStore keystore = KeyStore.getInstance(storeType);
				keystore.load(is, storePass.toCharArray());
			}
		} 
		catch (RuntimeException | IOException | GeneralSecurityException e) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the storeType argument rather than the field, so a store of another type than this
	 * instance was built with can be loaded. Failures propagate to the caller.
	 */
	public KeyStore loadStore(String storeType, String location, String storePass) throws IOException, GeneralSecurityException {
		try (FileInputStream is = new FileInputStream(new File(location))) {
			KeyStore keystore = KeyStore.getInstance(storeType);
			keystore.load(is, storePass.toCharArray());
			return keystore;
		}
	}

	public List<CertificateEntry> readCertificates(File keyOrTruststore, String storePass) throws IOException, GeneralSecurityException {
		MGLog.trace("keyOrTruststore: " + keyOrTruststore);
		List<CertificateEntry> certificateEntries = new ArrayList<CertificateEntry>();
		
		try (InputStream is = new FileInputStream(keyOrTruststore)) {
			KeyStore keystore = KeyStore.getInstance(storeType);
			keystore.load(is, storePass.toCharArray());
			Enumeration<String	> enumeration = keystore.aliases();

			while (enumeration.hasMoreElements()) {
				String alias = enumeration.nextElement();
				Certificate cert = keystore.getCertificate(alias);
					// One entry is added per alias, key entries included, so the list size equals
					// the store's alias count.
					certificateEntries.add(new CertificateEntry(alias, cert));
			}
		} 

		return certificateEntries;
	}

	public List<KeyEntry> readKeyEntries(File keyStoreFile, String storePass) throws IOException, GeneralSecurityException {
		MGLog.trace("keyStoreFile: " + keyStoreFile);
		List<KeyEntry> keyEntries = new ArrayList<KeyEntry>();
		
		try (InputStream is = new FileInputStream(keyStoreFile)) {
			KeyStore keystore = KeyStore.getInstance(storeType);
			keystore.load(is, storePass.toCharArray());
			Enumeration<String	> enumeration = keystore.aliases();

			while (enumeration.hasMoreElements()) {
				String alias = enumeration.nextElement();
				try {
					// Keys are read with the store password. A trusted-certificate alias gives a
					// null key here rather than an exception.
					Key key = keystore.getKey(alias, storePass.toCharArray());
					keyEntries.add(new KeyEntry(alias, key, keystore.getCertificateChain(alias)));
				}
				catch (RuntimeException | GeneralSecurityException ex) {
					MGLog.error("reading key " + alias + " failed with exception " + ex);
					// A failing alias is still recorded through the alias-and-true-flag
					// constructor, so one unreadable key does not stop the rest from being read.
					keyEntries.add(new KeyEntry(alias, true));
				}
			}
		} 

		return keyEntries;
	}

	public void storeCertificates(List<CertificateEntry> certificateEntries, File keyOrTruststore, String storePass) throws IOException, GeneralSecurityException {
		// A null or empty list leaves the file untouched. Otherwise the file must already exist
		// and load with the password.
		if (certificateEntries != null && !certificateEntries.isEmpty()) {
			
			try (InputStream is = new FileInputStream(keyOrTruststore)) {
				KeyStore truststore = KeyStore.getInstance(storeType);
				truststore.load(is, storePass.toCharArray());

				for (CertificateEntry cert : certificateEntries) {
					// An alias that already holds a trusted certificate is replaced. One that
					// holds a key makes setCertificateEntry throw KeyStoreException, and the file
					// is not rewritten.
					truststore.setCertificateEntry(cert.getAliasName(), cert.getCertificate());				
				}

				// The output stream is opened only after the load, because FileOutputStream
				// truncates the file and there would be nothing left to read.
				try (OutputStream os = new FileOutputStream(keyOrTruststore)) {
					truststore.store(os, storePass.toCharArray());
				}
			}
		}
	}

	public void storeKeys(List<KeyEntry> keyEntries, File keyOrTruststore, String storePass) throws IOException, GeneralSecurityException {
		if (keyEntries != null && !keyEntries.isEmpty()) {
			
			try (InputStream is = new FileInputStream(keyOrTruststore)) {
				KeyStore keystore = KeyStore.getInstance(storeType);
				keystore.load(is, storePass.toCharArray());

				for (KeyEntry keyEntry : keyEntries) {
					// Each key is protected with the store password, which matches how
					// readKeyEntries reads keys back.
					keystore.setKeyEntry(keyEntry.getAliasName(), keyEntry.getKey(), storePass.toCharArray(), keyEntry.getCertificateChain());				
				}

				try (OutputStream os = new FileOutputStream(keyOrTruststore)) {
					keystore.store(os, storePass.toCharArray());
				}
			}
		}	
	}
	
}
