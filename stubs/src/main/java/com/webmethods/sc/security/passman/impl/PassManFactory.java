// Stand-in for the maker's password library: creates a password manager from its settings.
package com.webmethods.sc.security.passman.impl;

import com.webmethods.sc.security.passman.datastore.DataStore;
import com.webmethods.sc.security.passman.impl.datastore.DefaultDataStore;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Builds a {@link PassMan}: the data store is an instance of the configured class (it must be a
 * {@link DataStore}; none configured means a {@link DefaultDataStore}) pointed at the configured
 * data file, and the master secret is the content of the master password file, which is created
 * with a new random secret when it does not exist yet. The encryptor and master password class
 * names are not loaded: every store uses the one built-in AES scheme.
 */
public final class PassManFactory {

    private PassManFactory() {
    }

    public static PassMan create(PassManConfig config) throws Exception {
        String masterFile = config.masterPasswordFile();
        String dataFile = config.dataStoreFile();
        if (masterFile == null || masterFile.isEmpty() || dataFile == null || dataFile.isEmpty()) {
            throw new IllegalArgumentException("password store '" + config.configName()
                    + "': master password file and data file must both be set");
        }
        DataStore dataStore = newDataStore(config.dataStoreClass());
        dataStore.setFileName(dataFile);
        // reads the data file now, so an unreadable store fails here rather than on first lookup
        dataStore.listHandles();
        return new PassMan(dataStore, masterSecret(Paths.get(masterFile)), config.defaultEncryptorCode());
    }

    private static DataStore newDataStore(String className) throws ReflectiveOperationException {
        if (className == null || className.isEmpty()) {
            return new DefaultDataStore();
        }
        Object store = Class.forName(className).getDeclaredConstructor().newInstance();
        if (!(store instanceof DataStore)) {
            throw new IllegalArgumentException(className + " is not a password data store");
        }
        return (DataStore) store;
    }

    private static char[] masterSecret(Path file) throws IOException {
        if (Files.exists(file)) {
            String secret = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).trim();
            if (!secret.isEmpty()) {
                return secret.toCharArray();
            }
        }
        byte[] random = new byte[32];
        new SecureRandom().nextBytes(random);
        String secret = Base64.getEncoder().encodeToString(random);
        Path parent = file.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        Files.write(file, secret.getBytes(StandardCharsets.ISO_8859_1));
        try {
            Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-------"));
        } catch (UnsupportedOperationException e) {
            // not a POSIX file system: the file keeps the default permissions
        }
        return secret.toCharArray();
    }
}
