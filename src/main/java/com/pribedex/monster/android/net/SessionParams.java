/*
 * Returns a new raw map with one entry, the session from PrefsUtils under the key sessionId.
 */
package com.pribedex.monster.android.net;

import com.pribedex.monster.android.util.PrefsUtils;

import java.util.HashMap;

public class SessionParams {

    public static HashMap getSessionParams() {
        String session = PrefsUtils.getSession();
        HashMap params = new HashMap();
        params.put("sessionId",session);
        return params;
    }
}
