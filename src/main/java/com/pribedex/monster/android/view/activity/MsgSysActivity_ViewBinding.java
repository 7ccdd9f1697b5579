/*
 * Connects MsgSysActivity's recycler view field to the view with the matching id under the given
 * root, and clears it on unbind. findRequiredViewAsType fails if the view is absent or of another
 * type. The target is nulled first in unbind, so a second call throws IllegalStateException.
 */
package com.pribedex.monster.android.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.monster.android.R;

public class MsgSysActivity_ViewBinding implements Unbinder {
  private MsgSysActivity target;

  @UiThread
  public MsgSysActivity_ViewBinding(MsgSysActivity target, View source) {
    this.target = target;

    target.recyclerView_msg_sys = Utils.findRequiredViewAsType(source, R.id.recyclerView_msg_sys, "field 'recyclerView_msg_sys'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MsgSysActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView_msg_sys = null;
  }
}
