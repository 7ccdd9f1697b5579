/*
 * Binds and releases the two views that EnjoyListActivity marks with @BindView. The constructor
 * finds each required view by id in the source view and casts it to its field type, and unbind
 * sets both fields back to null.
 */
package com.pribedex.monster.android.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.monster.android.R;

public class EnjoyListActivity_ViewBinding implements Unbinder {
  private EnjoyListActivity target;

  @UiThread
  public EnjoyListActivity_ViewBinding(EnjoyListActivity target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView_enjoy = Utils.findRequiredViewAsType(source, R.id.recyclerView_enjoy, "field 'recyclerView_enjoy'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EnjoyListActivity target = this.target;
    // unbind may run only once. A second call throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView_enjoy = null;
  }
}
