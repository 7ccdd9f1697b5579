/*
 * Assigns RechargeActivity's five view fields from a root view and clears them again on unbind.
 * Each view is looked up by id and checked against its expected type through ButterKnife's Utils,
 * which throws naming the field when a view is missing or of another type. unbind works once: it
 * nulls target first, so a second call finds null and throws instead of clearing nothing.
 */
package com.pribedex.monster.android.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.coorchice.library.SuperTextView;
import com.pribedex.monster.android.R;

public class RechargeActivity_ViewBinding implements Unbinder {
  private RechargeActivity target;

  @UiThread
  public RechargeActivity_ViewBinding(RechargeActivity target, View source) {
    this.target = target;

    // The description string is only used in the error raised when this id is absent from the
    // source view.
    target.recyclerView_recharge = Utils.findRequiredViewAsType(source, R.id.recyclerView_recharge, "field 'recyclerView_recharge'", RecyclerView.class);
    target.tv_balance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'tv_balance'", TextView.class);
    target.view_pay = Utils.findRequiredViewAsType(source, R.id.view_pay, "field 'view_pay'", LinearLayout.class);
    target.tv_wechat = Utils.findRequiredViewAsType(source, R.id.tv_wechat, "field 'tv_wechat'", SuperTextView.class);
    target.tv_alipay = Utils.findRequiredViewAsType(source, R.id.tv_alipay, "field 'tv_alipay'", SuperTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView_recharge = null;
    target.tv_balance = null;
    target.view_pay = null;
    target.tv_wechat = null;
    target.tv_alipay = null;
  }
}
