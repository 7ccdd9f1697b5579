// Stand-in server for this build: reads what the app encodes for its server, the way the app's
// util/CipherUtil, util/HashUtil and StringUtils.encode write it: wallet bodies are Base64 of
// AES/ECB/PKCS5Padding with the key = first 16 hex digits of MD5("pribedex_monster_wallet"),
// check digests are MD5 as lower-case hex, topic text is URL-encoded (UTF-8).
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class BodyCodec {

    private static final String KEY_SEED = "pribedex_monster_wallet";

    private BodyCodec() {
    }

    static String digest(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static String decrypt(String body) throws Exception {
        byte[] key = digest(KEY_SEED).substring(0, 16).getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(body.trim())), "UTF-8");
    }

    static String decodeText(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException e) {
            return text;
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
