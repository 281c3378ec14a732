/*
 * Manages the gateway's keystore and truststore. It loads them lazily from locations in the
 * extended configuration, merges certificates and keys from an API gateway's store files into
 * them, reports their contents, encodes the configured passwords, and joins import entries into
 * CLI parameter strings. Loaded stores are cached in static fields, so every instance in the
 * process reuses the first one loaded. Imports first find the API gateway's common/conf directory
 * by walking up from the configured gateway directory; if none is found they return a result that
 * reports no import.
 */
package com.zallador.microgateway.security;

import com.google.common.io.Files;
import com.zallador.microgateway.config.extended.IExtendedConfiguration;
import com.zallador.microgateway.config.extended.yaml.model.KeyTrustStoreDef;
import com.zallador.microgateway.logging.MGLog;
import com.zallador.microgateway.options.CliOptions;
import com.zallador.microgateway.options.IConfiguration;
import com.zallador.microgateway.options.PasswordHandling;
import com.zallador.microgateway.options.PasswordType;
import com.zallador.microgateway.security.model.CertificateEntry;
import com.zallador.microgateway.security.model.KeyEntry;
import com.zallador.microgateway.security.model.KeystoreInfo;
import com.zallador.microgateway.security.model.TruststoreInfo;
import com.zallador.microgateway.server.util.ConsoleLog;
import com.zallador.microgateway.server.util.Environment;
import com.zallador.microgateway.server.util.Strings;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

public class TruststoreManager {
    /**
     * Read for the gateway directory that the import methods search from; all store locations and
     * passwords come from the extended configuration below.
     */
    private IConfiguration configuration;
    /**
     * Taken from the configuration once at construction and used for every later location, type
     * and password lookup.
     */
    private IExtendedConfiguration extendedConfiguration;
    private KeyAndTrustStoreBasics keyAndTrustStoreBasics;
    
    /**
     * Both flags start true and nothing in this class changes them, so the two password checks
     * depend only on the password values.
     */
    private boolean enableKeystorePasswordEncryption = true;
    private boolean enableTruststorePasswordEncryption = true;
    
    /**
     * Static, so once either store is loaded, every instance returns the same object, whatever
     * configuration that instance holds.
     */
    private static KeyStore keyStore;
    private static KeyStore trustStore;
    
    public TruststoreManager(IConfiguration configuration) {
        this.configuration = configuration;
        this.extendedConfiguration = configuration.getExtendedConfiguration();
        this.keyAndTrustStoreBasics = new KeyAndTrustStoreBasics();
    }
    
    public boolean configureTruststore(KeyTrustStoreDef trustStoreDef) {
        return extendedConfiguration.configureTruststore(trustStoreDef);
    }
    
    public boolean configureTruststore(KeyTrustStoreDef trustStoreDef, String destinationFilename) {
        return extendedConfiguration.configureTruststore(trustStoreDef, destinationFilename);
    }
    
    public boolean isKeystorePresent() {
        return Strings.isNonEmpty(extendedConfiguration.getKeystoreLocation());
    }
    
    /**
     * Returns null while no keystore location is configured; the cache stays empty in that case,
     * so a later call tries to load again.
     */
    public KeyStore getKeystore() throws IOException, GeneralSecurityException {
        if (keyStore == null) {
            MGLog.trace("keyStore present: " + isKeystorePresent() + ", location: \"" + extendedConfiguration.getKeystoreLocation() + "\"");
            if (isKeystorePresent()) {
                keyStore = keyAndTrustStoreBasics.loadStore(
                        extendedConfiguration.getKeystoreType(), 
                        Environment.getKeystoreFile(extendedConfiguration.getKeystoreLocation()),
                        getMicrogatewayKeystorePassword());
                MGLog.trace("keyStore in use: " + keyStore);
            }
        }
        return keyStore;
    }
    
    public boolean isTruststorePresent() {
        return Strings.isNonEmpty(extendedConfiguration.getTruststoreLocation());
    }
    
    /**
     * Same lazy pattern as getKeystore; the trace call goes through getTruststoreInfo, which reads
     * the truststore file a second time.
     */
    public KeyStore getTruststore() throws IOException, GeneralSecurityException {
        if (trustStore == null) {
            MGLog.trace("trustStore present: " + isTruststorePresent() + ", location: \"" + extendedConfiguration.getTruststoreLocation() + "\"");
            if (isTruststorePresent()) {
                trustStore = keyAndTrustStoreBasics.loadStore(
                        extendedConfiguration.getTruststoreType(), 
                        Environment.getKeystoreFile(extendedConfiguration.getTruststoreLocation()),
                        getMicrogatewayTruststorePassword());
                MGLog.trace("trustStore in use with certificates: " + getTruststoreInfo().getCertificates());
            }
        }
        return trustStore;
    }

    /**
     * Consumes the truststore entries and stores their certificates in a new or existing truststore.
     *
     * @param truststoreEntries names and passwords of the truststore to be imported
     * @param targetTruststore Target truststore location
     * @return class storing the key and Truststore import results
     */
    public KeyAndTrustStoreImportResult importTruststoresFromAPIGateway(List<KeyAndTrustStoreEntry> truststoreEntries, String targetTruststore) {
        MGLog.trace("truststoreEntries: " + truststoreEntries + ", targetTruststore: " + targetTruststore);
        KeyAndTrustStoreImportResult importTruststoreResult = new KeyAndTrustStoreImportResult();
        // A null result means no common/conf directory was found, and the method returns a result
        // that never had setImportPerformed called.
        String confDir = getGatewaySecurityRootDir();
        if (confDir != null) {
            int entryIndex = 0;
            if (!truststoreEntries.isEmpty()) {
                // set target filename of the microgateway truststore
            	String microgatewayTruststoreFilename = Strings.isNonEmpty(targetTruststore) ? targetTruststore : getMicrogatewayTruststoreFilename();
                File microgatewayTruststore = new File(microgatewayTruststoreFilename);
                String microgatewayTruststorePassword = null;
                
                MGLog.trace("use truststore " + microgatewayTruststore.getAbsolutePath() + ", present: " + isTruststorePresent());
                // With no truststore configured, the first entry becomes the base store, and its
                // password becomes the password for all later merges.
                if (!isTruststorePresent()) {
                    MGLog.trace("truststore not present");
                    // when no truststore configured, copy first truststore as microgateway truststore
                    KeyAndTrustStoreEntry firstEntry = truststoreEntries.get(0);
                    File sourceTruststore = firstEntry.getTruststoreFile(confDir);
                    // The source is checked before copying so an unreadable first store fails
                    // early with its absolute path in the message.
                    if (keyAndTrustStoreBasics.check(sourceTruststore.getAbsolutePath(), firstEntry.getPassword()) == false) {
                        throw new TruststoreManageException(sourceTruststore.getAbsolutePath() + " cannot be accessed");
                    }
                    copyStore(sourceTruststore, microgatewayTruststore);
                    microgatewayTruststorePassword = firstEntry.getPassword();
                    // Set to 1 so the loop below skips the entry that was just copied whole.
                    entryIndex = 1;
                    // These fixed values describe the new store for the caller, whatever target
                    // file name was actually written.
                    importTruststoreResult.setType("JKS");
                    importTruststoreResult.setProvider("SUN");
                    importTruststoreResult.setLocation("config/truststore.jks");
                    importTruststoreResult.setPassword(microgatewayTruststorePassword);
                } else {
                    // copy truststore when target truststore is defined
                    if (Strings.isNonEmpty(targetTruststore)) {
                        File sourceTruststore = new File(getMicrogatewayTruststoreFilename());
                        copyStore(sourceTruststore, microgatewayTruststore);
                    }
                    microgatewayTruststorePassword = getMicrogatewayTruststorePassword();
                }
                // import other truststores in a loop      
                for (int i =entryIndex; i < truststoreEntries.size(); i++) {
                    KeyAndTrustStoreEntry te = truststoreEntries.get(i);
                    MGLog.trace("just import truststore " + te);
                    File sourceTruststore = te.getTruststoreFile(confDir);
                    try {
                        List<CertificateEntry> certs = keyAndTrustStoreBasics.readCertificates(sourceTruststore, te.getPassword());
                        keyAndTrustStoreBasics.storeCertificates(certs, microgatewayTruststore, microgatewayTruststorePassword);
                    } catch (RuntimeException|IOException|GeneralSecurityException e) {
                        throw new TruststoreManageException(sourceTruststore, "reading certificates", e);
                    }
                }
                importTruststoreResult.setImportPerformed(true);
            }
        }
        return importTruststoreResult;
    }

    /**
     * Consumes the keystore entries and stores their keys in a new or existing keystore.
     *
     * @param keystoreEntries names and passwords of the keystores to be imported
     * @param targetKeystore Target keystore location
     * @return class storing the key and Truststore import results
     */
    public KeyAndTrustStoreImportResult importKeystoresFromAPIGateway(List<KeyAndTrustStoreEntry> keystoreEntries, String targetKeystore) {
        MGLog.trace("keystoreEntries: " + keystoreEntries);
        KeyAndTrustStoreImportResult importKeystoreResult = new KeyAndTrustStoreImportResult();
        String confDir = getGatewaySecurityRootDir();
        if (confDir != null) {
            if (!keystoreEntries.isEmpty()) {
                // set target filename of the microgateway keystore
            	String microgatewayKeystorePassword = getMicrogatewayKeystorePassword();
            	File  microgatewayKeystore;
            	// Without a target, keys go straight into the configured keystore; both branches
            	// need a configured keystore location, since getMicrogatewayKeystoreFilename calls
            	// startsWith on it.
            	if (targetKeystore == null) {
            		microgatewayKeystore = new File(getMicrogatewayKeystoreFilename());
            	}
            	else {
            		File  sourceKeystoreFile = new File(getMicrogatewayKeystoreFilename());
            		microgatewayKeystore = new  File(targetKeystore);
            		copyStore(sourceKeystoreFile, microgatewayKeystore);
            	}            
                for (int i =0; i < keystoreEntries.size(); i++) {
                    KeyAndTrustStoreEntry te = keystoreEntries.get(i);
                    MGLog.trace("just import keystore " + te);
                    File sourceKeystore = te.getKeystoreFile(confDir);
                    try {
                        List<KeyEntry> keys = keyAndTrustStoreBasics.readKeyEntries(sourceKeystore, te.getPassword());
                        // Keys flagged as failed are dropped with a console warning, so one bad
                        // key does not block the others from that store.
                        keys = processFailedKeys(keys);
                        keyAndTrustStoreBasics.storeKeys(keys, microgatewayKeystore, microgatewayKeystorePassword);
                    } catch (RuntimeException|IOException|GeneralSecurityException e) {
                        throw new TruststoreManageException(sourceKeystore, "reading certificates", e);
                    }
                }
                importKeystoreResult.setImportPerformed(true);
            }
        }
        return importKeystoreResult;
    }

    /**
     * Guava's Files.copy replaces an existing destination; the IOException is wrapped in an
     * unchecked TruststoreManageException, so callers need no throws clause.
     */
    private void copyStore(File source, File destination) {
        MGLog.trace("from " + source + " to " + destination);
        try {
            Files.copy(source, destination);
        } catch (IOException e) {
            throw new TruststoreManageException(source, "copy", e);
        }
    }

    /**
     * Keeps the input order of usable keys; an empty input or all-failed keys give an empty list,
     * and storeKeys is then called with it.
     */
    private List<KeyEntry> processFailedKeys(List<KeyEntry> keys) {
        List<KeyEntry> usableKeys = new ArrayList<>();
        for (KeyEntry key : keys) {
            if (key.isFailed()) {
                ConsoleLog.outWithWarningPrefix("key " + key.getAliasName() + " could not be imported");
            } else {
                usableKeys.add(key);
            }
        }
        return usableKeys;
    }

    
    /**
     * Locations starting with "config" are joined directly to the root dir with no separator
     * added, so a root of /opt/mg/ and location config/ts.jks give /opt/mg/config/ts.jks.
     */
    private String getMicrogatewayTruststoreFilename() {
        String truststoreFilename = "";
        if (isTruststorePresent()) {
            if (extendedConfiguration.getTruststoreLocation().startsWith("config")) {
                truststoreFilename = Environment.getRootDir() + extendedConfiguration.getTruststoreLocation();
            } else {
                truststoreFilename = extendedConfiguration.getTruststoreLocation();
            }
        } else {
            // The default path used when no truststore location is configured; the import copies
            // the first source store here.
            truststoreFilename = Environment.getConfigDir() + Environment.getSeparator() + "truststore.jks"; 
        }
        MGLog.trace("truststoreFilename: " + truststoreFilename);
        return truststoreFilename;
    }
    
    /**
     * Same "config" prefix rule as the truststore name, but there is no default, so a keystore
     * location must be configured.
     */
    private String getMicrogatewayKeystoreFilename() {
        String keystoreLocation =  extendedConfiguration.getKeystoreLocation();
        String  keystoreFilename;
        if (keystoreLocation.startsWith("config")) {
        	keystoreFilename = Environment.getRootDir() +  keystoreLocation;
        } else {
        	keystoreFilename =  keystoreLocation;
        }
        MGLog.trace("truststoreFilename: " + keystoreFilename);
        return keystoreFilename;
    }
    

    /**
     * Returns the decrypted form of the stored password, which may have been encoded by
     * checkEncryptingTruststorePassword.
     */
    private String getMicrogatewayTruststorePassword() {
        return extendedConfiguration.getDecryptedTruststorePassword();
    }

    public String getMicrogatewayKeystorePassword() {
        return extendedConfiguration.getDecryptedKeystorePassword();
    }

   
    /**
     * Walks up from the gateway dir. For /opt/gw/inst it tries /opt/gw/inst/common/conf, then
     * /opt/gw/common/conf, then /opt/common/conf. It stops when the last separator is at offset 0
     * or missing, so /common/conf at the file system root is never tried.
     */
    private String getGatewaySecurityRootDir() {
        String confDir = null;
        String apiGatewayDir = configuration.getGatewayDir();
        if (Strings.isNonEmpty(apiGatewayDir)) {
            File gatewayDir = new File(apiGatewayDir);
            String dir = gatewayDir.getAbsolutePath();
            // search up the directory tree till /common/conf exists
            while (true) {
                String tryConfDir = dir + Environment.getSeparator() + "common" + Environment.getSeparator() + "conf";
                File tryfile = new File(tryConfDir);
                if (tryfile.exists()) {
                    confDir = tryConfDir;
                    break;
                }
                int off = dir.lastIndexOf(Environment.getSeparator());
                // An offset of 0 means dir is a top-level path such as /opt; cutting it would
                // leave an empty string, so the search ends.
                if (off <= 0) {
                    break;
                }
                dir = dir.substring(0, off);
            }
        }
        MGLog.trace("confDir: " + confDir);
        return confDir;
    }

    /**
     * Any read failure is swallowed and an empty TruststoreInfo is returned, as it is when no
     * location is configured.
     */
    public TruststoreInfo getTruststoreInfo() {
        String truststoreLocation = extendedConfiguration.getTruststoreLocation();
        if (Strings.isNonEmpty(truststoreLocation)) {
            try {
                File tf = new File(getMicrogatewayTruststoreFilename());
                List<CertificateEntry> certs = keyAndTrustStoreBasics.readCertificates(tf, getMicrogatewayTruststorePassword());                 
                return new TruststoreInfo(tf.getAbsolutePath(), certs);
            } catch (RuntimeException |IOException|GeneralSecurityException e) {
                // do not propagate 
            }
        }
        return new TruststoreInfo();
    }
    
    /**
     * Mirrors getTruststoreInfo for keys: missing location or any read error gives an empty
     * KeystoreInfo.
     */
    public KeystoreInfo getKeystoreInfo() {
        String keystoreLocation = extendedConfiguration.getKeystoreLocation();
        if (Strings.isNonEmpty(keystoreLocation)) {
            try {
                File kf = new File(getMicrogatewayKeystoreFilename());
                List<KeyEntry> keys = keyAndTrustStoreBasics.readKeyEntries(kf, extendedConfiguration.getDecryptedKeystorePassword());                
                return new KeystoreInfo(kf.getAbsolutePath(), keys);
            } catch (RuntimeException |IOException|GeneralSecurityException e) {
                // do not propagate 
            }
        }
        return new KeystoreInfo();
    }
    
    
    /**
     * Only a non-empty password not already in the encoded pattern is encoded. The in-memory value
     * is replaced by the encoded form, and it is persisted under "trust_store" only when the
     * handler reports an update.
     */
    public void checkEncryptingTruststorePassword() {
        String truststorePwd = extendedConfiguration.getTruststorePassword();
        MGLog.trace("truststore password present: " + Strings.isNonEmpty(truststorePwd));
        if (enableTruststorePasswordEncryption && Strings.isNonEmpty(truststorePwd) && !PasswordHandling.isEncodedPattern(truststorePwd)) {
            PasswordHandling pw = new PasswordHandling(truststorePwd, PasswordType.TRUSTSTORE_PASSWORD);
            extendedConfiguration.setTruststorePassword(pw.getEncoded());
            MGLog.trace("truststore password handling update: " + pw.isUpdate());
            if (pw.isUpdate()) {
                extendedConfiguration.updatePassword("trust_store", pw);
            }
        }
    }
    
    /**
     * Unlike the truststore check, this one has no non-empty test; any value not in the encoded
     * pattern is handed to PasswordHandling. It is persisted under "key_store".
     */
    public void checkEncryptingKeystorePassword() {
        String keystorePwd = extendedConfiguration.getKeystorePassword();
        MGLog.trace("keystore password encoded: " + PasswordHandling.isEncodedPattern(keystorePwd));
        if (enableKeystorePasswordEncryption && !PasswordHandling.isEncodedPattern(keystorePwd)) {
            PasswordHandling pw = new PasswordHandling(keystorePwd, PasswordType.KEYSTORE_PASSWORD);
            extendedConfiguration.setKeystorePassword(pw.getEncoded());
            MGLog.trace("keystore password handling update: " + pw.isUpdate());
            if (pw.isUpdate()) {
                extendedConfiguration.updatePassword("key_store", pw);
            }
        }
    }


    /**
     * Joins one field per entry with commas: file options take the file names, password options
     * take the passwords. An unknown option or empty list gives "". For example, entries a.jks and
     * b.jks with the trust file option give "a.jks,b.jks".
     */
    public static String getKeyAndTruststoreParameter(List<KeyAndTrustStoreEntry> importList, String shortOpt) {
        StringBuilder sb = new StringBuilder();
        for (KeyAndTrustStoreEntry importEntry : importList) {
            if (CliOptions.IMPORT_TRUST_FILE.shortOpt().equals(shortOpt)) {
                sb.append(importEntry.getFilename() + ",");
            } else if (CliOptions.IMPORT_TRUST_PW.shortOpt().equals(shortOpt)) {
                sb.append(importEntry.getPassword() + ",");
            } else if (CliOptions.IMPORT_KEY_FILE.shortOpt().equals(shortOpt)) {
                sb.append(importEntry.getFilename() + ",");
            } else if (CliOptions.IMPORT_KEY_PW.shortOpt().equals(shortOpt)) {
                sb.append(importEntry.getPassword() + ",");
            }
        }
        // Removes the trailing comma left by the last appended entry; the length check keeps an
        // empty builder from failing.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
    
  

}
