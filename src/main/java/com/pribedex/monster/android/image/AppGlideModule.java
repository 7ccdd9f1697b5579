package com.pribedex.monster.android.image;

import android.content.Context;

import com.b.a.c.b.b.f;
import com.b.a.c.b.b.g;
import com.b.a.f_2;
import com.pribedex.monster.android.R;

public class AppGlideModule extends com.b.a.e.a_2 {
    @Override
    public void a(Context context, f_2 builder) {
        // 1024 * 1024 * 20 = 20,971,520 bytes.
        int cacheSizeInBytes = 1024 * 1024 * 20;
        builder.a(new g(cacheSizeInBytes));
        // 1024 * 1024 * 100 = 104,857,600 bytes, kept under "cacheFolderName".
        int diskCacheSizeBytes = 1024 * 1024 * 100;
        builder.a(new f(context, "cacheFolderName", diskCacheSizeBytes));
        // PREFER_RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
        com.b.a.g.f gOption = new com.b.a.g.f()
                .a(com.b.a.c.b_2.PREFER_RGB_565)
                .g()
                .a(R.color.window_bg)
                .e();
        builder.a(gOption);
    }
}
