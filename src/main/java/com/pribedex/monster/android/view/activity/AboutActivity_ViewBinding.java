/*
 * Attaches AboutActivity's three view fields to the views found by id under the given source view,
 * checking each one's type; unbind only drops this binder's reference to the activity.
 */
package com.pribedex.monster.android.view.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.monster.android.R;

public class AboutActivity_ViewBinding implements Unbinder {
    private AboutActivity target;

    @UiThread
    public AboutActivity_ViewBinding(AboutActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an error naming the field when the id is missing or
        // the view is not of the expected class.
        target.view_agr_user = Utils.findRequiredViewAsType(source, R.id.view_agr_user, "field 'view_agr_user'", FrameLayout.class);
        target.view_agr_user_action = Utils.findRequiredViewAsType(source, R.id.view_agr_user_action, "field 'view_agr_user_action'", FrameLayout.class);
        target.tv_app_version = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'tv_app_version'", TextView.class);
    }

    @Override
    public void unbind() {
        this.target = null;
    }

}
