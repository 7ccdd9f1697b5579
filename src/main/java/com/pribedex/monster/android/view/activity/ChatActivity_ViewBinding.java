/*
 * Butter Knife binding for ChatActivity. The constructor finds each bound view id in source and
 * assigns it to the matching activity field, and unbind sets those fields to null again.
 */
package com.pribedex.monster.android.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.monster.android.R;

public class ChatActivity_ViewBinding implements Unbinder {

    /**
     * Holds the activity until unbind, and is null afterwards.
     */
    private ChatActivity target;

    @UiThread
    public ChatActivity_ViewBinding(ChatActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws with the quoted field description when the id is missing
        // or the view has another type.
        target.rootview_chat = Utils.findRequiredViewAsType(source, R.id.rootview_chat, "field 'rootview_chat'", RelativeLayout.class);
        target.view_bottom = Utils.findRequiredViewAsType(source, R.id.view_bottom, "field 'view_bottom'", LinearLayout.class);
        target.recyclerView_chat = Utils.findRequiredViewAsType(source, R.id.recyclerView_chat, "field 'recyclerView_chat'", RecyclerView.class);
        target.edit_content = Utils.findRequiredViewAsType(source, R.id.edit_content, "field 'edit_content'", EditText.class);
        target.btn_album = Utils.findRequiredViewAsType(source, R.id.btn_album, "field 'btn_album'", ImageView.class);
        target.btn_send = Utils.findRequiredViewAsType(source, R.id.btn_send, "field 'btn_send'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ChatActivity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields stops the activity from keeping references to views after unbinding.
        target.rootview_chat = null;
        target.view_bottom = null;
        target.recyclerView_chat = null;
        target.edit_content = null;
        target.btn_album = null;
        target.btn_send = null;
    }
}
