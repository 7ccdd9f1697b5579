/*
 * Binds and releases the five views that LoginInputCodeActivity marks with @BindView. The
 * constructor finds each required view by id in the source view and casts it to its field type,
 * failing if one is missing. unbind clears the target reference first and then sets every bound
 * field back to null.
 */
package com.pribedex.monster.android.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.monster.android.R;

public class LoginInputCodeActivity_ViewBinding implements Unbinder {
  private LoginInputCodeActivity target;

  @UiThread
  public LoginInputCodeActivity_ViewBinding(LoginInputCodeActivity target, View source) {
    this.target = target;

    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.ed_code = Utils.findRequiredViewAsType(source, R.id.ed_code, "field 'ed_code'", EditText.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", ImageView.class);
    target.tv_code_time = Utils.findRequiredViewAsType(source, R.id.tv_code_time, "field 'tv_code_time'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginInputCodeActivity target = this.target;
    // unbind may run only once. A repeated call throws, because target has already been set to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.tv_title = null;
    target.ed_code = null;
    target.btn_next = null;
    target.tv_code_time = null;
  }
}
