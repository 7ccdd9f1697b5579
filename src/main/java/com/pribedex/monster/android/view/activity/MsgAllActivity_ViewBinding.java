/*
 * Fills two RecyclerView fields of MsgAllActivity from the source view when constructed and nulls
 * them again in unbind. Those fields are valid only between the constructor and unbind, and unbind
 * works once.
 */
package com.pribedex.monster.android.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.monster.android.R;

/**
 * Binds the entry list and the conversation list of MsgAllActivity and clears them on unbind.
 */
public class MsgAllActivity_ViewBinding implements Unbinder {
  private MsgAllActivity target;

  @UiThread
  public MsgAllActivity_ViewBinding(MsgAllActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, if the id is absent or the view is not a
    // RecyclerView. A layout change therefore fails here at bind time, not later on first use.
    target.recyclerView_msg_entry = Utils.findRequiredViewAsType(source, R.id.recyclerView_msg_entry, "field 'recyclerView_msg_entry'", RecyclerView.class);
    target.recyclerView_msg_all = Utils.findRequiredViewAsType(source, R.id.recyclerView_msg_all, "field 'recyclerView_msg_all'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MsgAllActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding is cleared at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView_msg_entry = null;
    target.recyclerView_msg_all = null;
  }
}
