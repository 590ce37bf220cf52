package com.zalmelin.security;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * A password ciphered with the server's RSA public key, so that it never travels in clear.
 * The server deciphers it with its private key (RSA/ECB/PKCS1Padding, password as UTF-8).
 */
public final class EncryptedPassword implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private final byte[] bytes;

    public EncryptedPassword(byte[] someBytes)
    {
        bytes = someBytes;
    }

    public byte[] getBytes()
    {
        return bytes;
    }

    /**
     * Ciphers the password.
     *
     * @param publicKey the server's RSA public key, X.509 encoded
     * @param password the password in clear
     * @return the ciphered UTF-8 bytes of the password
     */
    public static byte[] cipher(byte[] publicKey, char[] password) throws GeneralSecurityException
    {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(new String(password).getBytes(StandardCharsets.UTF_8));
    }
}
