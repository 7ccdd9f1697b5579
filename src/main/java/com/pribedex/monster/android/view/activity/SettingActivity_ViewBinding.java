/*
 * Connects SettingActivity's four view fields to the views with matching ids under a source view,
 * and releases them again. The constructor looks up each id and stores it on the target; unbind
 * sets every field to null and drops the target, so a second unbind throws.
 */
package com.pribedex.monster.android.view.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.monster.android.R;

public class SettingActivity_ViewBinding implements Unbinder {
    private SettingActivity target;

    @UiThread
    public SettingActivity_ViewBinding(SettingActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent from the source or the view is not of
        // the given class, so a layout change breaks binding at startup rather than leaving a null
        // field.
        target.view_clear_cache = Utils.findRequiredViewAsType(source, R.id.view_clear_cache, "field 'view_clear_cache'", FrameLayout.class);
        target.view_about = Utils.findRequiredViewAsType(source, R.id.view_about, "field 'view_about'", FrameLayout.class);
        target.tv_cache_size = Utils.findRequiredViewAsType(source, R.id.tv_cache_size, "field 'tv_cache_size'", TextView.class);
        target.btn_logout = Utils.findRequiredViewAsType(source, R.id.btn_logout, "field 'btn_logout'", TextView.class);
    }

    @Override
    public void unbind() {
        SettingActivity target = this.target;
        // A second call finds target already null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.view_clear_cache = null;
        target.view_about = null;
        target.tv_cache_size = null;
        target.btn_logout = null;
    }
}
