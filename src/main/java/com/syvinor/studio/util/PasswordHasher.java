package com.syvinor.studio.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.mina.util.Base64;

public class PasswordHasher {

    // salt appended to the input before hashing
    private static final String SALT = "YOUR_SALT_HERE";

    /**
     * Hashes the provided string with SHA-512 after appending the salt string
     * and returns the hash Base64-encoded
     *
     * @param string string to hash
     * @return Base64-encoded hash if successful<br>
     * <code>null</code> if an error occurs
     */
    public static String encrypt(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");

            byte[] hash = digest.digest((string + SALT).getBytes("UTF-8"));

            hash = Base64.encodeBase64(hash);

            return new String(hash, "UTF-8");
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return null;
        }
    }
}
