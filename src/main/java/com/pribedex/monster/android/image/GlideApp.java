package com.pribedex.monster.android.image;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Static entry points. The Activity and Fragment overloads cast to GlideRequests, so they throw
 * ClassCastException if a() returns any other type.
 */
public final class GlideApp {

    public static com.b.a.e_2 with(Context context) {
        return com.b.a.e_2.a(context);
    }

    public static GlideRequests with(Activity activity) {
        return (GlideRequests) com.b.a.e_2.a(activity);
    }

    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests) com.b.a.e_2.a(fragment);
    }

    public static GlideRequests with(FragmentActivity activity) {
        return (GlideRequests) com.b.a.e_2.a(activity);
    }

    // Public API.
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static GlideRequests retrieve(Context context) {
        return (GlideRequests) com.b.a.e_2.b(context);
    }
}
