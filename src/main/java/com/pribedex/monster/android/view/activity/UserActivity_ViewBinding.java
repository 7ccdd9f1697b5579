/*
 * Connects UserActivity's nine view fields to the views with matching ids under a source view, and
 * releases them again. The constructor stores the activity and assigns each looked-up view; unbind
 * drops the activity reference, then nulls every field, and a second call throws because the
 * reference is already gone.
 */
package com.pribedex.monster.android.view.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.monster.android.R;
import com.pribedex.monster.android.view.widget.CircleImageView;

public class UserActivity_ViewBinding implements Unbinder {
    private UserActivity target;

    @UiThread
    public UserActivity_ViewBinding(UserActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view's class does not match, so a layout
        // edit that drops or retypes a row fails here at binding time.
        target.view_edit_user = Utils.findRequiredViewAsType(source, R.id.view_edit_user, "field 'view_edit_user'", LinearLayout.class);
        target.view_money = Utils.findRequiredViewAsType(source, R.id.view_money, "field 'view_money'", FrameLayout.class);
        target.view_to_seller = Utils.findRequiredViewAsType(source, R.id.view_to_seller, "field 'view_to_seller'", FrameLayout.class);
        target.view_rewards = Utils.findRequiredViewAsType(source, R.id.view_rewards, "field 'view_rewards'", FrameLayout.class);
        target.view_feedback = Utils.findRequiredViewAsType(source, R.id.view_feedback, "field 'view_feedback'", FrameLayout.class);
        target.view_setting = Utils.findRequiredViewAsType(source, R.id.view_setting, "field 'view_setting'", FrameLayout.class);
        target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
        target.img_icon_v = Utils.findRequiredViewAsType(source, R.id.img_icon_v, "field 'img_icon_v'", ImageView.class);
        // The avatar must be a CircleImageView in the layout; a plain ImageView under this id
        // would fail the type check.
        target.img_user_icon = Utils.findRequiredViewAsType(source, R.id.img_user_icon, "field 'img_user_icon'", CircleImageView.class);
    }

    @Override
    public void unbind() {
        UserActivity target = this.target;
        // The null check turns a repeated unbind into an error instead of a silent no-op.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field stops the activity from keeping references to views from a discarded
        // layout; this list must match the constructor's.
        target.view_edit_user = null;
        target.view_money = null;
        target.view_to_seller = null;
        target.view_rewards = null;
        target.view_feedback = null;
        target.view_setting = null;
        target.tv_nickname = null;
        target.img_icon_v = null;
        target.img_user_icon = null;
    }
}
