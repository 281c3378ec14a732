package com.zallador.microgateway.server.is;

/**
 * Byte array Base64 for the password hashes of PasswordUtil, handed on to commons-codec. Decoding
 * skips characters outside the Base64 alphabet, such as line breaks.
 */
public final class Base64 {

    private Base64() {
    }

    /**
     * Output has no line breaks, so the encoded hash stays on one line.
     */
    public static byte[] encode(byte[] data) {
        return org.apache.commons.codec.binary.Base64.encodeBase64(data);
    }

    public static byte[] decode(byte[] data) {
        return org.apache.commons.codec.binary.Base64.decodeBase64(data);
    }
}
