/*
 * Binds PreviewImgActivity's counter text and pager fields to the views with matching ids under
 * the given root, and nulls both on unbind. findRequiredViewAsType fails if a view is absent or
 * not of the expected type, here a TextView and a ViewPagerFixed. The target is cleared first in
 * unbind, so a second call throws IllegalStateException.
 */
package com.pribedex.monster.android.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.monster.android.R;
import com.pribedex.monster.android.view.widget.ViewPagerFixed;

public class PreviewImgActivity_ViewBinding implements Unbinder {
  private PreviewImgActivity target;

  @UiThread
  public PreviewImgActivity_ViewBinding(PreviewImgActivity target, View source) {
    this.target = target;

    target.img_index = Utils.findRequiredViewAsType(source, R.id.img_index, "field 'img_index'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.ViewPager, "field 'viewPager'", ViewPagerFixed.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviewImgActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img_index = null;
    target.viewPager = null;
  }
}
