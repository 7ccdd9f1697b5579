/*
 * Adapts the project's AppGlideModule to the hook Glide loads by name. Options and registry
 * components pass straight through to the one AppGlideModule made in the constructor, and manifest
 * parsing follows that module's answer. Each call to getRequestManagerFactory yields a new
 * GeneratedRequestManagerFactory, so every request manager Glide builds is a GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;

import com.pribedex.monster.android.image.AppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The module Glide.initializeGlide looks up by name (Class.forName + newInstance). It hands Glide
 * the project's AppGlideModule and the factory that makes GlideRequests, the way Glide's annotation
 * processor would; the processor is not used because it would write a second GlideApp.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final AppGlideModule appGlideModule;

    GeneratedAppGlideModuleImpl() {
        appGlideModule = new AppGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set excludes nothing, so any module found through manifest parsing, when that
        // is enabled, is kept as well.
        return Collections.emptySet();
    }

    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
