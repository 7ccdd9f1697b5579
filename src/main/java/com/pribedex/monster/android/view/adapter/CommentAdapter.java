/*
 * Renders Comment items in item_comment rows. convert casts each item and passes it to
 * bindComment, which loads the author's avatar with Glide, toggles a badge, and fills in the
 * nickname, friendly date and text. Taps on the avatar and on the menu arrow are forwarded as
 * child clicks.
 */
package com.pribedex.monster.android.view.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pribedex.monster.android.MyApplication;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.image.GlideApp;
import com.pribedex.monster.android.model.Comment;
import com.pribedex.monster.android.util.DateUtils;
import com.pribedex.monster.android.util.ImageUtils;

import java.util.List;

public class CommentAdapter extends BaseQuickAdapter {

    public CommentAdapter(@Nullable List data) {
        super(R.layout.item_comment, data);
    }


    /**
     * 绑定 Comment 数据
     *
     * @param holder
     * @param item
     */
    protected void bindComment(BaseViewHolder holder, Comment item) {
        ImageView ivIcon = holder.getView(R.id.img_user_icon);
        ImageView ivIconV = holder.getView(R.id.img_icon_v);
        holder.addOnClickListener(R.id.img_user_icon);
        holder.addOnClickListener(R.id.btn_menu_arrow);

        // A userType of 0 hides the badge image; any other value shows it. Both cases are set, so
        // recycled rows are always correct.
        ivIconV.setVisibility(item.getUserType() == 0 ? View.GONE :View.VISIBLE);

        String portrait = item.getPortrait();
        // Concatenating with an empty string gives buildHeadIconUrl a non-null String even when
        // the portrait is null.
        GlideApp.with(MyApplication.getAppContext())
                .load(ImageUtils.buildHeadIconUrl("" + portrait, 36.0f))
                .into(ivIcon);

        holder.setText(R.id.tv_nickname, item.getNickname());
        holder.setText(R.id.tv_date, DateUtils.formatFriendlyTime(item.getCreateTime()));
        holder.setText(R.id.tv_comment_content, item.getContent());
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindComment(helper, (Comment) item);
    }

}
