/*
 * RequestOptions subclass whose methods call a base method and cast the result back, so chains
 * started from a GlideRequestOptions keep this type. The casts rely on the base methods returning
 * this object or a copy of it, whose runtime class is this one. Several methods forward to a base
 * method with a different name, as noted below. GlideRequests and GlideRequestBuilder use apply to
 * turn plain options into this type.
 */
package com.pribedex.monster.android.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;

public final class GlideRequestOptions extends RequestOptions {

    /**
     * Uses RequestOptions.clone, so the result is a separate options object of this class and
     * later changes to it leave this one as it was.
     */
    public GlideRequestOptions copy() {
        return (GlideRequestOptions) super.clone();
    }

    public GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    public GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }

    public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    public GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    public GlideRequestOptions optionalCircleCrop() {
        return (GlideRequestOptions) super.optionalCircleCrop();
    }

    public GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    /**
     * Scales the target size before decoding, so 0.5 on a 200x200 target loads 100x100. The base
     * accepts only values from 0 to 1.
     */
    public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public GlideRequestOptions placeholder(int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    public GlideRequestOptions placeholder(Drawable drawable) {
        return (GlideRequestOptions) super.placeholder(drawable);
    }

    /**
     * Named decodeFormat here but forwards to the base format(), for example PREFER_RGB_565, which
     * AppGlideModule sets by default.
     */
    public GlideRequestOptions decodeFormat(com.bumptech.glide.load.DecodeFormat decodeFormat) {
        return (GlideRequestOptions) super.format(decodeFormat);
    }

    public GlideRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.downsample(downsampleStrategy);
    }

    /**
     * Stores value under option for the decoders and encoders that read it; T ties the value's
     * type to the option.
     */
    public <T> GlideRequestOptions set(Option<T> option, T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    /**
     * apply accepts any RequestOptions. Builders and GlideRequests use it to copy plain options into a fresh
     * GlideRequestOptions.
     */
    public GlideRequestOptions apply(RequestOptions requestOptions) {
        return (GlideRequestOptions) super.apply(requestOptions);
    }

    public GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    /**
     * Forwards to transform(Class, Transformation), which registers the transformation only for
     * resources of resourceClass.
     */
    public <T> GlideRequestOptions setTransform(Class<T> resourceClass, Transformation<T> transformation) {
        return (GlideRequestOptions) super.transform(resourceClass, transformation);
    }

    public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    /**
     * Calls signature(), so the key given here becomes the request's signature. A different key
     * gives the request separate cache entries.
     */
    public GlideRequestOptions setOption(com.bumptech.glide.load.Key option) {
        return (GlideRequestOptions) super.signature(option);
    }

    public GlideRequestOptions transform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    /**
     * Forwards to decode(), which sets the resource class the request decodes to.
     */
    public GlideRequestOptions setResourceClass(Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    /**
     * Forwards the flag to useUnlimitedSourceGeneratorsPool.
     */
    public GlideRequestOptions setUseAnimationPool(boolean useAnimationPool) {
        return (GlideRequestOptions) super.useUnlimitedSourceGeneratorsPool(useAnimationPool);
    }

    /**
     * Returns this type through copy, so clone() and copy() give the same result.
     */
    @Override
    public GlideRequestOptions clone() {
        return copy();
    }

    /**
     * Unlike transform, the optional variant passes over resource classes that have no
     * Bitmap-based transformation instead of failing on them.
     */
    @SuppressWarnings("unchecked")
    public GlideRequestOptions optionalTransform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.optionalTransform(transformation);
    }
}
