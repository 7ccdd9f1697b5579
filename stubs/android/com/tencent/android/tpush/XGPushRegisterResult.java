// Stand-in for Tencent push (XG) com.tencent.android.tpush.XGPushRegisterResult, for this build: the
// outcome of a registration (the device token), handed to XGPushBaseReceiver.onRegisterResult.
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    private final String token;

    XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}
