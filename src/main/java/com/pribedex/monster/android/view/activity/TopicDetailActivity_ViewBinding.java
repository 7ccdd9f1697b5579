/*
 * Connects the eighteen view fields of TopicDetailActivity to views under a source view, and
 * releases them. The constructor stores the activity, then looks up each id and assigns the result
 * to the field of the same role. unbind drops the stored activity first, so a repeated call
 * throws, and then nulls every field so the activity no longer holds its views. Every field set in
 * the constructor is cleared in unbind, and the two lists must stay in step when a field is added
 * or removed.
 */
package com.pribedex.monster.android.view.activity;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.monster.android.R;

public class TopicDetailActivity_ViewBinding implements Unbinder {
    private TopicDetailActivity target;

    @UiThread
    public TopicDetailActivity_ViewBinding(TopicDetailActivity target, View source) {
        // The target is kept only so that unbind can reach the same activity later.
        this.target = target;

        // Each required lookup throws if its id is missing from the source view or the view is of
        // another class, so binding fails at once rather than leaving nulls behind.
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        // view_loading uses findRequiredView without a type, so it is stored as a plain View and
        // any layout class is accepted for this id.
        target.view_loading = Utils.findRequiredView(source, R.id.view_loading, "field 'view_loading'");
        target.rootview_detail = Utils.findRequiredViewAsType(source, R.id.rootview_detail, "field 'rootview_detail'", RelativeLayout.class);
        target.recyclerView_comment = Utils.findRequiredViewAsType(source, R.id.recyclerView_comment, "field 'recyclerView_comment'", RecyclerView.class);
        target.edit_comment = Utils.findRequiredViewAsType(source, R.id.edit_comment, "field 'edit_comment'", EditText.class);
        target.btn_comment_send = Utils.findRequiredViewAsType(source, R.id.btn_comment_send, "field 'btn_comment_send'", TextView.class);
        // The btn_gift field is filled from the btn_enjoy id, not from an id of its own name;
        // renaming either side must keep this pairing.
        target.btn_gift = Utils.findRequiredViewAsType(source, R.id.btn_enjoy, "field 'btn_gift'", ImageView.class);
        target.icon_support = Utils.findRequiredViewAsType(source, R.id.icon_support, "field 'icon_support'", ImageView.class);
        target.tv_support = Utils.findRequiredViewAsType(source, R.id.tv_support, "field 'tv_support'", TextView.class);
        target.view_support = Utils.findRequiredViewAsType(source, R.id.view_support, "field 'view_support'", LinearLayout.class);
        target.view_bottom = Utils.findRequiredViewAsType(source, R.id.view_bottom, "field 'view_bottom'", LinearLayout.class);
        target.view_enjoy_menu = Utils.findRequiredViewAsType(source, R.id.view_enjoy_menu, "field 'view_enjoy_menu'", FrameLayout.class);
        target.view_bottom_enjoy = Utils.findRequiredViewAsType(source, R.id.view_bottom_enjoy, "field 'view_bottom_enjoy'", LinearLayout.class);
        target.edit_enjoy = Utils.findRequiredViewAsType(source, R.id.edit_enjoy, "field 'edit_enjoy'", EditText.class);
        target.btn_enjoy_send = Utils.findRequiredViewAsType(source, R.id.btn_enjoy_send, "field 'btn_enjoy_send'", TextView.class);
        // Each lookup is independent, so the order of these assignments has no effect.
        target.view_anim = Utils.findRequiredViewAsType(source, R.id.view_anim, "field 'view_anim'", FrameLayout.class);
        target.img_anim = Utils.findRequiredViewAsType(source, R.id.img_anim, "field 'img_anim'", ImageView.class);
        target.img_gift = Utils.findRequiredViewAsType(source, R.id.img_gift, "field 'img_gift'", ImageView.class);
    }

    @Override
    public void unbind() {
        TopicDetailActivity target = this.target;
        // The null check is what makes a second unbind an error rather than a no-op.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The stored target is cleared before the fields, so the binding holds no reference to the
        // activity afterwards.
        this.target = null;

        // The fields are nulled one by one so the activity stops referring to views that belong to
        // a layout which may be discarded.
        target.swipeRefreshLayout = null;
        target.view_loading = null;
        target.rootview_detail = null;
        target.recyclerView_comment = null;
        target.edit_comment = null;
        target.btn_comment_send = null;
        target.btn_gift = null;
        target.icon_support = null;
        target.tv_support = null;
        target.view_support = null;
        target.view_bottom = null;
        target.view_enjoy_menu = null;
        target.view_bottom_enjoy = null;
        target.edit_enjoy = null;
        target.btn_enjoy_send = null;
        target.view_anim = null;
        target.img_anim = null;
        target.img_gift = null;
    }
}
