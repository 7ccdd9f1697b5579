/*
 * Connects MsgNotifyActivity's recycler view field to the view with the matching id under the
 * given root, and clears it again on unbind. findRequiredViewAsType fails if that view is absent
 * or of another type. unbind clears the target first, so a second call throws
 * IllegalStateException.
 */
package com.pribedex.monster.android.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.monster.android.R;

public class MsgNotifyActivity_ViewBinding implements Unbinder {
  private MsgNotifyActivity target;

  @UiThread
  public MsgNotifyActivity_ViewBinding(MsgNotifyActivity target, View source) {
    this.target = target;

    target.recyclerView_msg_notify = Utils.findRequiredViewAsType(source, R.id.recyclerView_msg_notify, "field 'recyclerView_msg_notify'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MsgNotifyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView_msg_notify = null;
  }
}
