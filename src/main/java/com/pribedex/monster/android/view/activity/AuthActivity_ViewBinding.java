/*
 * Binds AuthActivity's agreement text view and copy button by id from the source view, each
 * required and type-checked; unbind clears only the binder's own reference to the activity,
 * leaving the activity's fields set.
 */
package com.pribedex.monster.android.view.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.coorchice.library.SuperTextView;
import com.pribedex.monster.android.R;

public class AuthActivity_ViewBinding implements Unbinder {
    private AuthActivity target;

    @UiThread
    public AuthActivity_ViewBinding(AuthActivity target, View source) {
        this.target = target;
        target.tv_agreement = Utils.findRequiredViewAsType(source, R.id.tv_agreement, "field 'tv_agreement'", TextView.class);
        target.btn_copy = Utils.findRequiredViewAsType(source, R.id.btn_copy, "field 'btn_copy'", SuperTextView.class);
    }

    @Override
    public void unbind() {
        this.target = null;
    }
}
