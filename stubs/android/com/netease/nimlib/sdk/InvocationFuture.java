// Stand-in for the NetEase IM SDK (in-memory, for this build): the pending result of a call.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
