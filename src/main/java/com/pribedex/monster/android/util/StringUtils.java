/*
 * Static text helpers: emptiness tests, trimming that includes U+3000, NFC normalising,
 * control-character removal, URL encoding and two-decimal money formatting. Some helpers build on
 * others: isBlank goes through trim, and so does cleanText.
 */
package com.pribedex.monster.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.Normalizer;

public class StringUtils {

    /**
     * null 或长度为 0
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * null, empty, or only whitespace (a full-width space counts as whitespace).
     */
    public static boolean isBlank(CharSequence text) {
        return isEmpty(text) || trim(text.toString()).length() == 0;
    }

    /**
     * Display text of a value; null gives "".
     */
    public static String asText(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Trims ordinary and full-width (U+3000) spaces at both ends.
     */
    public static String trim(String text) {
        if (text == null) {
            return null;
        }
        // Both ends are trimmed in one pass: a full-width space followed by " hi " becomes "hi",
        // and spaces inside the text are kept.
        return text.replaceAll("^[\\s\\u3000]+|[\\s\\u3000]+$", "");
    }

    /**
     * Unicode NFC form, so the same characters typed on different keyboards compare equal.
     */
    public static String normalize(String text) {
        return text == null ? null : Normalizer.normalize(text, Normalizer.Form.NFC);
    }

    /**
     * 去掉换行与控制字符, 再去掉首尾空白
     */
    public static String cleanText(String text) {
        // A null text throws here, unlike trim and normalize. \p{Cntrl} covers characters 0 to 31
        // and 127, so tabs and line breaks are removed, which joins lines without a space.
        return trim(text.replaceAll("\\p{Cntrl}", ""));
    }

    /**
     * URL-encodes (UTF-8) text sent to the server, so emoji and line breaks reach it intact.
     */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * 金额保留两位小数, e.g. 12.5 -> "12.50".
     */
    public static String formatMoney(float money) {
        // Uses the default locale's decimal separator and HALF_EVEN rounding, so 0.125f gives
        // "0.12".
        return new DecimalFormat("0.00").format(money);
    }
}
