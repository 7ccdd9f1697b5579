/*
 * Assigns RewardsActivity's six view fields from a root view and clears them again on unbind. Each
 * view is looked up by id and checked against its expected type through ButterKnife's Utils, which
 * throws naming the field when a view is missing or of another type. unbind works only once: it
 * nulls target before clearing the fields, so a second call finds null and throws.
 */
package com.pribedex.monster.android.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.monster.android.R;

public class RewardsActivity_ViewBinding implements Unbinder {
  private RewardsActivity target;

  @UiThread
  public RewardsActivity_ViewBinding(RewardsActivity target, View source) {
    this.target = target;

    target.tv_tip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tv_tip'", TextView.class);
    target.tv_money = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tv_money'", TextView.class);
    target.btn_rewards = Utils.findRequiredViewAsType(source, R.id.btn_rewards, "field 'btn_rewards'", TextView.class);
    target.view_alipay_info = Utils.findRequiredViewAsType(source, R.id.view_alipay_info, "field 'view_alipay_info'", RelativeLayout.class);
    target.tv_ali_account = Utils.findRequiredViewAsType(source, R.id.tv_ali_account, "field 'tv_ali_account'", TextView.class);
    target.btn_del_bind = Utils.findRequiredViewAsType(source, R.id.btn_del_bind, "field 'btn_del_bind'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RewardsActivity target = this.target;
    // A null target means unbind already ran, so a repeated call fails loudly instead of clearing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_tip = null;
    target.tv_money = null;
    target.btn_rewards = null;
    target.view_alipay_info = null;
    target.tv_ali_account = null;
    target.btn_del_bind = null;
  }
}
