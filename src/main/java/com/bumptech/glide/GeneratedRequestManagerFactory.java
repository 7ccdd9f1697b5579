/*
 * Keeps no state and builds a fresh GlideRequests from the given Glide, lifecycle and tree node on
 * every call; Glide reaches it through GeneratedAppGlideModuleImpl.
 */
package com.bumptech.glide;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.pribedex.monster.android.image.GlideRequests;

/**
 * Makes every RequestManager a GlideRequests, so GlideApp's casts hold and its builders are
 * GlideRequestBuilder.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode) {
        return new GlideRequests(glide, lifecycle, treeNode);
    }
}
