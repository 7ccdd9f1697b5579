package com.pribedex.monster.android.net;

import d.l;

/**
 * Implementations receive the l<T> as-is. No unwrapping or error handling happens here.
 */
public abstract class ResultCallback<T> {

    public abstract void onResult(l<T> response);

}
