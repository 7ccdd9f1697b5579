/*
 * Request builder handed out by GlideRequests; each load chain stays typed as this class, so the
 * shortcut methods below can be chained. The load, listener, apply and clone overrides only narrow
 * the base return type. The shortcuts write into requestOptions through GlideRequestOptions. Each
 * shortcut changes and returns this same builder, so calls on one builder add up.
 */
package com.pribedex.monster.android.image;

import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Builder whose option shortcuts always leave requestOptions holding GlideRequestOptions.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * Package-private: GlideRequests.as creates these with the owning manager and the resource
     * class to decode into.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    public GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {
        // If getMutableOptions() already gives typed options, the change is made through them.
        // Otherwise the settings in requestOptions are first copied into a new GlideRequestOptions
        // so earlier settings survive. apply(requestOptions) runs before the new value so the new
        // value is set last.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).placeholder(resourceId);
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).placeholder(resourceId);
        }
        return this;
    }

    /**
     * width and height go unchanged to RequestOptions.override, which sets the size to decode at.
     * The same reuse-or-copy branching as placeholder keeps earlier options.
     */
    public GlideRequestBuilder<TranscodeType> override(int width, int height) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).override(width, height);
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).override(width, height);
        }
        return this;
    }

    // Public API
    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> load(Uri uri) {
        // The cast holds because super.load hands back this builder, whose runtime class is
        // GlideRequestBuilder.
        return (GlideRequestBuilder<TranscodeType>) super.load(uri);
    }

    // Public API
    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    // Public API
    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    // Public API
    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> load(File file) {
        return (GlideRequestBuilder<TranscodeType>) super.load(file);
    }

    // Public API
    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    // Public API
    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> load(String string) {
        return (GlideRequestBuilder<TranscodeType>) super.load(string);
    }

    // Public API.
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        // super.clone keeps the runtime class of this builder, so the cast to GlideRequestBuilder
        // holds.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    public GlideRequestBuilder<TranscodeType> circleCrop() {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            // Uses optionalCircleCrop, so resource classes with no matching transformation load
            // uncropped rather than raising an error.
            requestOptions = ((GlideRequestOptions) getMutableOptions()).optionalCircleCrop();
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).optionalCircleCrop();
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> centerCrop() {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).centerCrop();
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).centerCrop();
        }
        return this;
    }

    /**
     * centerInside scales an image down to fit inside the target without cropping and, unlike
     * fitCenter, never scales it up.
     */
    public GlideRequestBuilder<TranscodeType> centerInside() {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).centerInside();
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).centerInside();
        }
        return this;
    }
}
