/*
 * Assigns the avatar view, the two inputs and the Save button of UserEditActivity from the source
 * view in its constructor, and nulls the same four fields in unbind. The activity may use those
 * fields only between the two calls.
 */
package com.pribedex.monster.android.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.monster.android.R;
import com.pribedex.monster.android.view.widget.CircleImageView;

public class UserEditActivity_ViewBinding implements Unbinder {
  private UserEditActivity target;

  @UiThread
  public UserEditActivity_ViewBinding(UserEditActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type. For example, if
    // img_user_icon were a plain ImageView in the layout, this line would fail.
    target.img_user_icon = Utils.findRequiredViewAsType(source, R.id.img_user_icon, "field 'img_user_icon'", CircleImageView.class);
    target.ed_nickname = Utils.findRequiredViewAsType(source, R.id.ed_nickname, "field 'ed_nickname'", EditText.class);
    target.ed_introduction = Utils.findRequiredViewAsType(source, R.id.ed_introduction, "field 'ed_introduction'", EditText.class);
    target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserEditActivity target = this.target;
    // target is cleared before the fields are nulled, so a repeat call throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img_user_icon = null;
    target.ed_nickname = null;
    target.ed_introduction = null;
    target.btn_save = null;
  }
}
