package com.pribedex.monster.android.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.b.a.d.h;
import com.b.a.d.m;
import com.b.a.g.f;
import com.b.a.k;
import com.b.a.l;

import java.io.File;

/**
 * Request manager that creates GlideRequestBuilder instances.
 */
public class GlideRequests extends l {

    public GlideRequests(com.b.a.e_2 glide, h lifecycle, m treeNode) {
        super(glide, lifecycle, treeNode);
    }

    @SuppressWarnings("unchecked")
    @Override
    public k a(Class resourceClass) {
        // Routes a(Class) through as(), so builders made from a class are GlideRequestBuilder. The
        // casts in a(Object), f(), g(), h() and i() rely on the base creating builders this way.
        return as(resourceClass);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void a(@NonNull f toSet) {
        // Plain options are wrapped before being stored. This means stored options are always
        // GlideRequestOptions, which builders check with instanceof.
        if (toSet instanceof GlideRequestOptions) {
            super.a(toSet);
        } else {
            super.a(new GlideRequestOptions().apply(toSet));
        }
    }

    // Public API.
    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<Drawable> a(Object model) {
        return (GlideRequestBuilder<Drawable>) super.a(model);
    }

    // Public API.
    @SuppressWarnings("unchecked")
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(a, this, resourceClass);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<Bitmap> f() {
        return (GlideRequestBuilder<Bitmap>) super.f();
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<com.b.a.c.d.e.c_2> g() {
        return (GlideRequestBuilder<com.b.a.c.d.e.c_2>) super.g();
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<Drawable> h() {
        return (GlideRequestBuilder<Drawable>) super.h();
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<File> i() {
        return (GlideRequestBuilder<File>) super.i();
    }
}
