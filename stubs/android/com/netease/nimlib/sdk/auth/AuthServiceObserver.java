// Stand-in for the NetEase IM SDK (in-memory, for this build): online status events.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

public interface AuthServiceObserver {
    /** register true adds the observer, false removes the same instance. */
    void observeOnlineStatus(Observer<StatusCode> observer, boolean register);
}
