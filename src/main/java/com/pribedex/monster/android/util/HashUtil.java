/*
 * MD5 hashing and hex encoding shared by CipherUtil and SignatureUtils; toHex is also used on its
 * own for raw digests.
 */
package com.pribedex.monster.android.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    /**
     * MD5 of the UTF-8 bytes of text, as 32 lower-case hex digits.
     */
    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return toHex(hash);
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // b & 0xff turns a negative byte such as -1 into 255, so %02x prints "ff"; one-digit
            // values get a leading zero, so 10 gives "0a".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
