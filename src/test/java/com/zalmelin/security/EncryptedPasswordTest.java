/*
 * Ciphers a non-ASCII password with EncryptedPassword.cipher and the encoded public key of a fresh
 * 2048-bit RSA pair. It then decrypts with the private key under the same TRANSFORMATION and
 * checks that the UTF-8 bytes read back as the password.
 */
package com.zalmelin.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.Test;

public class EncryptedPasswordTest
{
    @Test
    public void theHolderOfThePrivateKeyReadsThePassword() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        char[] password = "s\u00e9cret".toCharArray();

        byte[] ciphered = EncryptedPassword.cipher(pair.getPublic().getEncoded(), password);
        // The ciphered bytes must differ from the plain UTF-8 encoding of the password.
        assertFalse(Arrays.equals("s\u00e9cret".getBytes(StandardCharsets.UTF_8), ciphered));

        Cipher cipher = Cipher.getInstance(EncryptedPassword.TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // The EncryptedPassword wrapper built from the ciphered array must give back bytes that
        // the private-key cipher can decrypt.
        byte[] clear = cipher.doFinal(new EncryptedPassword(ciphered).getBytes());
        assertEquals("s\u00e9cret", new String(clear, StandardCharsets.UTF_8));
    }
}
