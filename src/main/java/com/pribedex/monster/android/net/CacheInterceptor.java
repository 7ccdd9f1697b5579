/*
 * Network interceptor that adds fixed headers to each outgoing request and returns the response
 * unchanged.
 */
package com.pribedex.monster.android.net;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;

public class CacheInterceptor implements Interceptor {


    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // header replaces any existing Cache-Control value, while addHeader appends, so a header
        // already present ends up with two values.
        Response response = chain.proceed(chain.request().newBuilder()
                .header("Cache-Control", "max-age=60")
                .addHeader("Content-Type","application/json;charset=UTF-8")
                .addHeader("Content-Encoding","gzip")
                .addHeader("Connection","close")
                .addHeader("accept", "*/*")
                .build());
        response.handshake();
        return response;

    }

}
