package com.pribedex.monster.android.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.b.a.c.b.h;
import com.b.a.c.d.a.k;
import com.b.a.c.i;
import com.b.a.c.m;
import com.b.a.g.f;
import com.b.a.i_2;

/**
 * Typed options wrapper. Every method returns GlideRequestOptions, so settings chain without casts
 * at call sites.
 */
public final class GlideRequestOptions extends f {

    public GlideRequestOptions copy() {
        // Each typed method calls the base method through super and casts the result. The cast
        // holds only while the base returns an instance of this runtime class.
        return (GlideRequestOptions) super.a();
    }

    public GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.e();
    }

    public GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.f();
    }

    public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.g();
    }

    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.h();
    }

    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.i();
    }

    public GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.j();
    }

    public GlideRequestOptions optionalCircleCrop() {
        return (GlideRequestOptions) super.k();
    }

    public GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.l();
    }

    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.m();
    }

    public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    public GlideRequestOptions placeholder(int resourceId) {
        return (GlideRequestOptions) super.a(resourceId);
    }

    public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    public GlideRequestOptions placeholder(Drawable drawable) {
        return (GlideRequestOptions) super.a(drawable);
    }

    public GlideRequestOptions decodeFormat(com.b.a.c.b_2 decodeFormat) {
        return (GlideRequestOptions) super.a(decodeFormat);
    }

    public GlideRequestOptions downsample(k downsampleStrategy) {
        return (GlideRequestOptions) super.a(downsampleStrategy);
    }

    public <T> GlideRequestOptions set(i<T> option, T value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    /**
     * apply accepts any f. Builders and GlideRequests use it to copy plain options into a fresh
     * GlideRequestOptions.
     */
    public GlideRequestOptions apply(f requestOptions) {
        return (GlideRequestOptions) super.a(requestOptions);
    }

    public GlideRequestOptions priority(i_2 priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    public <T> GlideRequestOptions setTransform(Class<T> resourceClass, m<T> transformation) {
        return (GlideRequestOptions) super.a(resourceClass, transformation);
    }

    public GlideRequestOptions diskCacheStrategy(h strategy) {
        return (GlideRequestOptions) super.b(strategy);
    }

    public GlideRequestOptions setOption(com.b.a.c.h option) {
        return (GlideRequestOptions) super.b(option);
    }

    public GlideRequestOptions transform(m<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    public GlideRequestOptions setResourceClass(Class<?> resourceClass) {
        return (GlideRequestOptions) super.b(resourceClass);
    }

    public GlideRequestOptions setUseAnimationPool(boolean useAnimationPool) {
        return (GlideRequestOptions) super.b(useAnimationPool);
    }

    @Override
    public Object clone() {
        // clone goes through copy so a cloned object keeps this subclass type.
        return copy();
    }

    @SuppressWarnings("unchecked")
    public GlideRequestOptions optionalTransform(m<Bitmap> transformation) {
        return (GlideRequestOptions) super.b(transformation);
    }

    // The overrides below route the base class methods to the typed variants above.
    @Override
    public f a() {
        // These overrides forward to the typed methods above. The typed methods must keep calling
        // super explicitly. If they called the unqualified base name, the two would recurse until
        // the stack overflows.
        return copy();
    }

    @Override
    public f a(float value) {
        return sizeMultiplier(value);
    }

    @Override
    public f a(int resourceId) {
        return placeholder(resourceId);
    }

    @Override
    public f a(int width, int height) {
        return override(width, height);
    }

    @Override
    public f a(Drawable drawable) {
        return placeholder(drawable);
    }

    @Override
    public f a(com.b.a.c.b_2 format) {
        return decodeFormat(format);
    }

    @Override
    public f a(k downsampleStrategy) {
        return downsample(downsampleStrategy);
    }

    @SuppressWarnings("unchecked")
    @Override
    public f a(i option, Object value) {
        // The raw option and value are passed on unchecked. Nothing here verifies that value
        // matches the option's type parameter.
        return set(option, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public f a(m transformation) {
        return transform(transformation);
    }

    @Override
    public f a(f requestOptions) {
        return apply(requestOptions);
    }

    @Override
    public f a(i_2 value) {
        return priority(value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public f a(Class resourceClass, m transformation) {
        return setTransform(resourceClass, transformation);
    }

    @Override
    public f b(h strategy) {
        return diskCacheStrategy(strategy);
    }

    @Override
    public f b(com.b.a.c.h option) {
        return setOption(option);
    }

    @SuppressWarnings("unchecked")
    @Override
    public f b(m transformation) {
        return optionalTransform(transformation);
    }

    @Override
    public f b(Class resourceClass) {
        return setResourceClass(resourceClass);
    }

    @Override
    public f b(boolean useAnimationPool) {
        return setUseAnimationPool(useAnimationPool);
    }

    @Override
    public f e() {
        return dontAnimate();
    }

    @Override
    public f f() {
        return dontTransform();
    }

    @Override
    public f g() {
        return centerCrop();
    }

    @Override
    public f h() {
        return fitCenter();
    }

    @Override
    public f i() {
        return centerInside();
    }

    @Override
    public f j() {
        return circleCrop();
    }

    @Override
    public f k() {
        return optionalCircleCrop();
    }

    @Override
    public f l() {
        return optionalFitCenter();
    }

    @Override
    public f m() {
        return optionalCenterInside();
    }
}
