/*
 * Copies the views with MainActivity's bound ids from a source view into the activity's fields
 * when constructed, and sets those fields back to null on unbind. The fields are usable only after
 * construction, and unbind may be called just once.
 */
package com.pribedex.monster.android.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.monster.android.R;
import com.pribedex.monster.android.view.widget.CircleImageView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the bindings as cleared.
   */
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the message names
    // the field.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView_content = Utils.findRequiredViewAsType(source, R.id.recyclerView_content, "field 'recyclerView_content'", RecyclerView.class);
    target.toolBar_left = Utils.findRequiredViewAsType(source, R.id.toolbar_left, "field 'toolBar_left'", TextView.class);
    target.toolBar_search = Utils.findRequiredViewAsType(source, R.id.toolbar_search, "field 'toolBar_search'", TextView.class);
    target.toolbar_msg = Utils.findRequiredViewAsType(source, R.id.toolbar_msg, "field 'toolbar_msg'", FrameLayout.class);
    target.img_msg_red = Utils.findRequiredViewAsType(source, R.id.img_msg_red, "field 'img_msg_red'", CircleImageView.class);
    // The view with id toolbar_right is bound to the field toolBar_more.
    target.toolBar_more = Utils.findRequiredViewAsType(source, R.id.toolbar_right, "field 'toolBar_more'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView_content = null;
    target.toolBar_left = null;
    target.toolBar_search = null;
    target.toolbar_msg = null;
    target.img_msg_red = null;
    target.toolBar_more = null;
  }
}
