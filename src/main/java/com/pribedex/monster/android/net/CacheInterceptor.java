package com.pribedex.monster.android.net;

import b.ac;
import b.u;

import java.io.IOException;

public class CacheInterceptor implements u {


    @Override
    public ac a(u.a_2 chain) throws IOException {
        // Each request is rebuilt with these fixed headers before being passed down the chain.
        ac response = chain.a(chain.a().e()
                .a("Cache-Control", "max-age=60")
                .b("Content-Type","application/json;charset=UTF-8")
                .b("Content-Encoding","gzip")
                .b("Connection","close")
                .b("accept", "*/*")
                .d());
        response.f();
        return response;

    }

}
