package com.pribedex.monster.android.net;

import retrofit2.Response;

/**
 * Implementations receive the Response<T> as-is. No unwrapping or error handling happens here.
 */
public abstract class ResultCallback<T> {

    public abstract void onResult(Response<T> response);

}
