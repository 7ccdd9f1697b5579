/*
 * Turns an app's signing certificates into one comparable string. Each signature's bytes go into a
 * single MD5 digest, which HashUtil.toHex encodes.
 */
package com.pribedex.monster.android.update;

import android.content.pm.Signature;

import com.pribedex.monster.android.util.HashUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureUtils {

    /**
     * 签名信息转成字符串: MD5 over all signatures in order, as lower-case hex; null when there are
     * none, so two unsigned packages never compare equal.
     */
    public static String getSignatureString(Signature[] signatures) {
        if (signatures == null || signatures.length == 0) {
            return null;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            for (Signature signature : signatures) {
                // Order matters: the same signatures in another order give a different string.
                md5.update(signature.toByteArray());
            }
            return HashUtil.toHex(md5.digest());
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must offer MD5, so this only wraps a checked exception that is
            // not expected.
            throw new IllegalStateException(e);
        }
    }
}
