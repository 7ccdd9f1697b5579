/*
 * A single static encrypt step. The key is derived afresh on every call from KEY_SEED through
 * HashUtil.digest, so HashUtil's output format fixes the key bytes.
 */
package com.pribedex.monster.android.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes the JSON body of the wallet requests (top-up, withdrawal) for the server.
 */
public class CipherUtil {

    private static final String KEY_SEED = "pribedex_monster_wallet";

    /**
     * Base64(NO_WRAP) of AES/ECB/PKCS5Padding(UTF-8 text), key = UTF-8 bytes of the first 16 hex
     * digits of HashUtil.digest(KEY_SEED).
     */
    public static String encrypt(String text) {
        try {
            byte[] key = HashUtil.digest(KEY_SEED).substring(0, 16).getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            // NO_WRAP keeps the output on one line with no trailing newline, so it can go into a
            // JSON or form field as it is.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
