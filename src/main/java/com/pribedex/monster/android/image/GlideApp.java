package com.pribedex.monster.android.image;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Static entry points. The Activity and Fragment overloads cast to GlideRequests, so they throw
 * ClassCastException if Glide.with() returns any other type.
 */
public final class GlideApp {

    public static Glide get(Context context) {
        return Glide.get(context);
    }

    public static GlideRequests with(Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    public static GlideRequests with(FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    // Public API.
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static GlideRequests with(Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
