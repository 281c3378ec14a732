// Stand-in for the maker's password library: the password manager that encrypts passwords into a data store.
package com.webmethods.sc.security.passman.impl;

import com.webmethods.sc.WmSecureString;
import com.webmethods.sc.security.passman.PasswordWrapper;
import com.webmethods.sc.security.passman.datastore.DataStore;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts each password with AES-GCM under a key derived (PBKDF2) from the master secret and a
 * salt of its own, and keeps it in the data store by handle. An entry that cannot be decrypted
 * with this master secret (for example one written by another installation) reads as absent.
 */
public class PassMan {

    private static final int ITERATIONS = 10000;
    private static final int SALT_BYTES = 16;
    private static final int IV_BYTES = 12;
    private static final int KEY_BITS = 256;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final DataStore dataStore;
    private final char[] masterSecret;
    private final String encryptorCode;

    PassMan(DataStore dataStore, char[] masterSecret, String encryptorCode) {
        this.dataStore = dataStore;
        this.masterSecret = masterSecret;
        this.encryptorCode = encryptorCode;
    }

    public String[] listHandles() {
        return dataStore.listHandles();
    }

    /** Returns null when the handle is unknown or its entry cannot be decrypted. */
    public WmSecureString retrievePassword(String handle) {
        PasswordWrapper wrapper = dataStore.retrieve(handle);
        if (wrapper == null || wrapper.getPw() == null || wrapper.getSaltString() == null
                || wrapper.getIterationCount() <= 0) {
            return null;
        }
        try {
            byte[] salt = Base64.getDecoder().decode(wrapper.getSaltString());
            byte[] data = Base64.getDecoder().decode(wrapper.getPw());
            if (data.length <= IV_BYTES) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(salt, wrapper.getIterationCount()),
                    new GCMParameterSpec(TAG_BITS, data, 0, IV_BYTES));
            byte[] clear = cipher.doFinal(data, IV_BYTES, data.length - IV_BYTES);
            return new WmSecureString(new String(clear, StandardCharsets.UTF_8));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public void storePassword(String handle, WmSecureString password) {
        PasswordWrapper wrapper = encrypt(password.toString());
        dataStore.beginTransaction();
        try {
            dataStore.store(handle, wrapper);
            dataStore.commitTransaction();
        } catch (RuntimeException e) {
            dataStore.rollbackTransaction();
            throw e;
        }
    }

    private PasswordWrapper encrypt(String password) {
        byte[] salt = new byte[SALT_BYTES];
        byte[] iv = new byte[IV_BYTES];
        RANDOM.nextBytes(salt);
        RANDOM.nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(salt, ITERATIONS), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            byte[] data = ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
            Base64.Encoder b64 = Base64.getEncoder();
            return new PasswordWrapper(b64.encodeToString(data), encryptorCode, b64.encodeToString(salt), ITERATIONS);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("password encryption failed", e);
        }
    }

    private SecretKeySpec key(byte[] salt, int iterations) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(masterSecret, salt, iterations, KEY_BITS);
        try {
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            SecretKeySpec aesKey = new SecretKeySpec(key, "AES");
            Arrays.fill(key, (byte) 0);
            return aesKey;
        } finally {
            spec.clearPassword();
        }
    }
}
