package com.pribedex.monster.android.image;

import android.net.Uri;

import com.b.a.g.f;
import com.b.a.k;
import com.b.a.l;

import java.io.File;

/**
 * Builder whose option shortcuts always leave b holding GlideRequestOptions.
 */
public class GlideRequestBuilder<TranscodeType> extends k<TranscodeType> {
    GlideRequestBuilder(com.b.a.e_2 glide, l requestManager, Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    public GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {
        // If a() already gives typed options, the change is made through them. Otherwise the
        // settings in b are first copied into a new GlideRequestOptions so earlier settings
        // survive. apply(b) runs before the new value so the new value is set last.
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).placeholder(resourceId);
        } else {
            b = new GlideRequestOptions().apply(b).placeholder(resourceId);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> override(int width, int height) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).override(width, height);
        } else {
            b = new GlideRequestOptions().apply(b).override(width, height);
        }
        return this;
    }

    // Public API
    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> a(Uri uri) {
        // These overrides only narrow the return type so calls chain as GlideRequestBuilder.
        return (GlideRequestBuilder<TranscodeType>) super.a(uri);
    }

    // Public API
    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> a(com.b.a.g.e_2<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.a(requestListener);
    }

    // Public API
    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> a(f requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    // Public API
    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> a(File file) {
        return (GlideRequestBuilder<TranscodeType>) super.a(file);
    }

    // Public API
    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> a(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }

    // Public API
    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> a(String string) {
        return (GlideRequestBuilder<TranscodeType>) super.a(string);
    }

    // Public API.
    @Override
    public GlideRequestBuilder<TranscodeType> b() {
        return (GlideRequestBuilder<TranscodeType>) super.b();
    }

    @Override
    public Object clone() {
        // clone goes through b() so the copy keeps the builder subclass type.
        return b();
    }

    /**
     * circleCrop maps to optionalCircleCrop, while centerCrop and centerInside map to their
     * non-optional variants.
     */
    public GlideRequestBuilder<TranscodeType> circleCrop() {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).optionalCircleCrop();
        } else {
            b = new GlideRequestOptions().apply(b).optionalCircleCrop();
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> centerCrop() {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).centerCrop();
        } else {
            b = new GlideRequestOptions().apply(b).centerCrop();
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> centerInside() {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).centerInside();
        } else {
            b = new GlideRequestOptions().apply(b).centerInside();
        }
        return this;
    }
}
