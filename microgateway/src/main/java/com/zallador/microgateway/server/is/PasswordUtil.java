package com.zallador.microgateway.server.is;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

/**
 *
 * Password Util class.
 *
 */
public final class PasswordUtil {

    /** Sha 256 */
    public static final String ALGORITHM_SHA256 = "SHA-256";

    /** Sha 384 */
    public static final String ALGORITHM_SHA384 = "SHA-384";

    /** Sha 512 */
    public static final String ALGORITHM_SHA512 = "SHA-512";

    /** Hash string 1 */
    public static final String HASH_STR_256_V1 = "{sha-256}";

    /** Hash string 2 */
    public static final String HASH_STR_256_V2 = "{sha-256_v2}";

    /** Current hash string */
    public static final String HASH_STR_256_CURRENT = HASH_STR_256_V2;

    /** Encoding UTF8 */
    public static final String ENCODING_UTF8 = "UTF8";
    private static final byte[] SAG = "SAG".getBytes();
    private static final int SALT_LENGTH_EIGHT = 8;
    /**
     * Values above 10000 cannot be stored as the five-digit trailer written by
     * getPaddedIterations.
     */
    private static int hashIterations = 1000;

    /**
     * Constructor for PasswordUtil
     */
    private PasswordUtil()
    {

    }

    /**
     * Check if the password format is in a format that is currently
     * supported by the password util class.
     *
     * @param passString The password to be checked for supported
     * status.
     * @return true if passString is a supported password format (prefixed
     * with {sha-256) or false if not
     */
    public static boolean isPasswordSupported(final String passString) {
        // A null argument throws NullPointerException.
        return passString.startsWith(HASH_STR_256_V2)
            || passString.startsWith(HASH_STR_256_V1);
    }

    /**
     * Provides a new secure random salt value.
     *
     * @param numberOfBytes The length of the salt to be returned
     * @return an array of length numberOfBytes
     */
    public static byte[] getSecureSalt(final int numberOfBytes)
    {
        final SecureRandom random = new SecureRandom();
        final byte newSalt[] = new byte[numberOfBytes];
        random.nextBytes(newSalt);
        return newSalt;
    }

    /**
     * Provides a new random salt value; delegates to {@link #getSecureSalt(int)}.
     *
     * @param numberOfBytes The length of the salt to be returned
     * @return an array of length numberOfBytes
     */
    public static byte[] getSalt(final int numberOfBytes)
    {
        return getSecureSalt(numberOfBytes);
    }

    /**
     * Hashes the password into the supported hashed string format.
     *
     * @param password The password to be hashed.
     * @param encoding The encoding of password, or null
     * for UTF8
     * @param fipsProvider The FIPS implementation to use or null to use
     * extant implementations
     * @return a String object representing the supported hashed
     * password formatted string, or null for a null or empty password
     * @throws java.security.NoSuchAlgorithmException if the algorithm is not found
     * @throws java.security.NoSuchProviderException if the FIPS provider cannot be found
     * @throws java.io.UnsupportedEncodingException if the encoding is not supported
     */
    public static String getPasswordHash(final String password, final String encoding,
        final String fipsProvider) throws NoSuchAlgorithmException,
        NoSuchProviderException, UnsupportedEncodingException {
        final byte[] output;
        final byte[] salt;
        final byte[] padedIterations;
        final byte[] hashed;

        // Null and empty passwords produce no hash, so callers must handle a null result.
        if(password == null || password.equals("")) {
            return null;
        }

        final String encodingTemp = encoding == null ? ENCODING_UTF8 : encoding;

        salt = getSecureSalt(SALT_LENGTH_EIGHT);
        output = getSaltedDigest(getBytes(password, encodingTemp), salt, fipsProvider, hashIterations);

        padedIterations = getPaddedIterations(hashIterations);

        // Layout before Base64 is digest, then 8 salt bytes, then 5 ASCII iteration digits, e.g.
        // 32 + 8 + 5 = 45 bytes for SHA-256 with "01000".
        hashed = new byte[output.length + salt.length + padedIterations.length];
        System.arraycopy(output, 0, hashed, 0, output.length);
        System.arraycopy(salt, 0, hashed, output.length, salt.length);
        System.arraycopy(padedIterations, 0, hashed, output.length + salt.length, padedIterations.length);

        return HASH_STR_256_V2 + new String(Base64.encode(hashed));
    }

    /**
     * Checks the guess to see if it matches the
     * hashedString
     * @param guess The password guess for comparison.
     * @param hashedString The hashed string to be decoded.
     * @param encoding The encoding of password, or null
     * for UTF8
     * @param fipsProvider The FIPS implementation to use or null to use
     * extant implementations
     * @return a boolean of true if strings are equal and false if they are
     * not.
     * @throws java.security.NoSuchAlgorithmException if the algorithm is not found
     * @throws UnsupportedEncodingException if the encoding is not supported
     * @throws java.security.NoSuchProviderException if the FIPS provider cannot be found
     */
    public static boolean checkPassword(final String guess, final String hashedString,
        final String encoding, final String fipsProvider)
        throws NoSuchAlgorithmException, NoSuchProviderException,
        UnsupportedEncodingException {

        // V2 is tested first, so a V2 hash never falls into the V1 branch.
        if (hashedString == null) {
            return false;
        } else if (!hashedString.startsWith(HASH_STR_256_V2)) {
            if (hashedString.startsWith(HASH_STR_256_V1)) {
                return checkPasswordV1(guess, hashedString, encoding, fipsProvider);
            } else {
                return false;
            }
        }

        // otherwise, password format is supported in the V2 config.

        final String encodingTemp = encoding == null ? ENCODING_UTF8 : encoding;


        // The prefix is ASCII, so its byte length equals its character length.
        final String base64String
                = hashedString.substring(HASH_STR_256_V2.getBytes().length);
        final byte[] base64pass = getBytes(base64String, encodingTemp);
        final byte[] pass = Base64.decode(base64pass);

        final byte[] salt = new byte[SALT_LENGTH_EIGHT];
        final byte[] padedIterations = new byte[5];
        // Decoding reverses the V2 layout from the end: the last 5 bytes are iterations, the 8
        // before them are salt and the rest is the digest.
        final byte[] digest = new byte[pass.length - SALT_LENGTH_EIGHT - padedIterations.length];
        System.arraycopy(pass, pass.length - padedIterations.length, padedIterations, 0, padedIterations.length);
        System.arraycopy(pass, pass.length - SALT_LENGTH_EIGHT - padedIterations.length, salt, 0, salt.length);
        System.arraycopy(pass, 0, digest, 0, pass.length - SALT_LENGTH_EIGHT - padedIterations.length);

        // The stored iteration count is used rather than the current setting, so older hashes
        // still verify after hashIterations changes.
        final int iterations = Integer.valueOf(new String(padedIterations));
        final byte[] newDigest = getSaltedDigest(getBytes(guess, encodingTemp), salt, fipsProvider, iterations);

        // The comparison takes constant time regardless of where the arrays differ.
        return MessageDigest.isEqual(digest, newDigest);
    }

    /**
     * Checks the guess to see if it matches the
     * hashedString
     * @param guess The password guess for comparison.
     * @param hashedString The hashed string to be decoded,
     * in the {sha-256} string format
     * @param encoding The encoding of password, or null
     * for UTF8
     * @param fipsProvider The FIPS implementation to use or null to use
     * extant implementations
     * @return a boolean of true if strings are equal and false if they are
     * not.
     * @throws java.security.NoSuchAlgorithmException if the algorithm is not found
     * @throws UnsupportedEncodingException if the encoding is not supported
     * @throws java.security.NoSuchProviderException if the FIPS provider cannot be found
     */
    public static boolean checkPasswordV1(final String guess,
        final String hashedString, final String encoding,
        final String fipsProvider) throws NoSuchAlgorithmException,
        NoSuchProviderException, UnsupportedEncodingException {

        if (hashedString == null || !hashedString.startsWith(HASH_STR_256_V1)) {
            return false;
        }

        final String encodingTemp = encoding == null ? ENCODING_UTF8 : encoding;


        final String base64String
                = hashedString.substring(HASH_STR_256_V1.getBytes().length);
        final byte[] base64pass = getBytes(base64String, encodingTemp);
        // V1 has no iteration trailer, only digest followed by 8 salt bytes, and the count is
        // fixed at 1000.
        final byte[] pass = Base64.decode(base64pass);

        final byte[] salt = new byte[SALT_LENGTH_EIGHT];
        final byte[] digest = new byte[pass.length - SALT_LENGTH_EIGHT];
        System.arraycopy(pass, pass.length - SALT_LENGTH_EIGHT, salt, 0, salt.length);
        System.arraycopy(pass, 0, digest, 0, pass.length - SALT_LENGTH_EIGHT);

        final byte[] newDigest = getSaltedDigest(getBytes(guess, encodingTemp), salt, fipsProvider, 1000);

        return MessageDigest.isEqual(digest, newDigest);
    }

    private static byte[] getBytes(final String stringVal, final String encoding)
        throws UnsupportedEncodingException {
        // A null string is hashed as zero bytes rather than throwing.
        if (stringVal == null) {
            return new byte[0];
        }

        if (encoding == null) {
            return stringVal.getBytes();
        } else {
            return stringVal.getBytes(encoding);
        }
    }

    private static String getString(final byte[] bytes, final String encoding)
        throws UnsupportedEncodingException {
        if (bytes == null) {
            return null;
        }

        if (encoding == null) {
            return new String(bytes);
        } else {
            return new String(bytes, encoding);
        }
    }

    private static byte[] getSaltedDigest(final byte[] pass, final byte[] salt,
        final String fipsProvider, final int iterations) throws NoSuchAlgorithmException, NoSuchProviderException {
        if (pass == null) {
            return new byte[0];
        }
        // The digest input is the password bytes, then the fixed SAG bytes, then the salt, and
        // that order must match between hashing and checking.
        final byte[] input = new byte[pass.length + SAG.length + salt.length];
        System.arraycopy(pass, 0, input, 0, pass.length);
        System.arraycopy(SAG, 0, input, pass.length, SAG.length);
        System.arraycopy(salt, 0, input, pass.length + SAG.length, salt.length);

        return getDigest(input, iterations, ALGORITHM_SHA256, fipsProvider);
    }

    private static byte[] getDigest(final byte[] input, final int iterations,
        final String algorithm, final String fipsProvider) throws NoSuchAlgorithmException, NoSuchProviderException {
        if (input == null) {
            return new byte[0];
        }

        MessageDigest digest=null;
        // A null or empty provider name selects the default JCA provider.
        if (fipsProvider == null || fipsProvider.equals("")) {
            digest = MessageDigest.getInstance(algorithm);
        } else {
            digest = MessageDigest.getInstance(algorithm, fipsProvider);
        }

        byte[] output=null;
        // Hashing runs once and then iterations more times, so 1000 gives 1001 rounds, and zero or
        // negative gives a single round.
        output = digest.digest(input);
        if(iterations <= 0) {
            return output;
        }

        for(int i=0; i<iterations; i++) {
            output = digest.digest(output);
        }
        return output;
    }

    private static byte[] getPaddedIterations(int iterations) {
        if(iterations > 10000) {
            iterations = 10000;
        }

        final String pad[] = {"", "0", "00", "000", "0000", "00000"};
        final String value = String.valueOf(iterations);
        // The count is left-padded to five digits, e.g. 1000 becomes "01000". This relies on the
        // cap above, and a negative count of five characters or more would index out of range.
        final StringBuilder sb = new StringBuilder(pad[5 - value.length()]);
        return sb.append(value).toString().getBytes();
    }
}
