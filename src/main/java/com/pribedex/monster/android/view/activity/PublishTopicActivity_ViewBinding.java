/*
 * Butter Knife binding that looks up the content editor, toolbar and picture grid by id in the
 * given root view and assigns them to the activity's fields, then clears them on unbind.
 */
package com.pribedex.monster.android.view.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.monster.android.R;
import com.pribedex.monster.android.view.widget.CustomToolbar;

public class PublishTopicActivity_ViewBinding implements Unbinder {
  private PublishTopicActivity target;

  @UiThread
  public PublishTopicActivity_ViewBinding(PublishTopicActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the quoted field
    // name appears in the message.
    target.ed_publish_content = Utils.findRequiredViewAsType(source, R.id.ed_publish_content, "field 'ed_publish_content'", EditText.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_view, "field 'toolbar'", CustomToolbar.class);
    target.recyclerView_upload = Utils.findRequiredViewAsType(source, R.id.recyclerView_upload, "field 'recyclerView_upload'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PublishTopicActivity target = this.target;
    // A second unbind is rejected because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ed_publish_content = null;
    target.toolbar = null;
    target.recyclerView_upload = null;
  }
}
