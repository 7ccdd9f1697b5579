/*
 * Sets Glide's app-wide defaults when Glide builds its instance. These are a 20 MB memory cache, a
 * 100 MB disk cache in the app's internal cache folder, and request options used by every load
 * that doesn't override them.
 */
package com.pribedex.monster.android.image;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.request.RequestOptions;
import com.pribedex.monster.android.R;

public class AppGlideModule extends com.bumptech.glide.module.AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        int cacheSizeInBytes = 1024 * 1024 * 20;
        builder.setMemoryCache(new LruResourceCache(cacheSizeInBytes));
        int diskCacheSizeBytes = 1024 * 1024 * 100;
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "cacheFolderName", diskCacheSizeBytes));
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4 but drops alpha. Every image is
        // center-cropped and shows the window background color while loading, with no fade-in.
        RequestOptions gOption = new RequestOptions()
                .format(DecodeFormat.PREFER_RGB_565)
                .centerCrop()
                .placeholder(R.color.window_bg)
                .dontAnimate();
        builder.setDefaultRequestOptions(gOption);
    }
}
