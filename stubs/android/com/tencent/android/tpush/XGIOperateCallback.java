// Stand-in for Tencent push (XG) com.tencent.android.tpush.XGIOperateCallback, for this build: the
// answer of an XGPushManager call (register / unregister), given on the main thread.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
