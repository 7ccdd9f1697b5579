/*
 * Parses the map handed back by the auth call into three fields; a null map or an empty result
 * leaves the matching fields null, so callers check each getter.
 */
package com.pribedex.monster.android.model;

import android.text.TextUtils;

import java.util.Map;

/**
 * The answer of Alipay's AuthTask: resultStatus "9000" with result_code "200" means authorised;
 * the result string carries result_code and auth_code as key=value pairs joined by '&'.
 */
public class AuthResult {

    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Example: result_code=200&auth_code="abc" with removeBrackets gives resultCode "200" and
        // authCode "abc". Pairs without '=' are skipped, and a later duplicate key overwrites an
        // earlier one.
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            // length() > 1 keeps a lone quote character as it is, since it both starts and ends
            // with a quote.
            if (removeBrackets && value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                value = value.substring(1, value.length() - 1);
            }
            if (pair.startsWith("result_code=")) {
                resultCode = value;
            } else if (pair.startsWith("auth_code=")) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
