/*
 * Renders EnjoyInfo records in item_enjoy rows. convert casts each item, and bindEnjoy shows the
 * sender's avatar and badge, a gift picture, the nickname, friendly date and message, and a count
 * line built from the money field. Only the avatar tap is forwarded as a child click.
 */
package com.pribedex.monster.android.view.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pribedex.monster.android.MyApplication;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.image.GlideApp;
import com.pribedex.monster.android.model.EnjoyInfo;
import com.pribedex.monster.android.util.DateUtils;
import com.pribedex.monster.android.util.ImageUtils;
import com.pribedex.monster.android.util.Logger;
import com.pribedex.monster.android.util.ScreenUtils;
import com.pribedex.monster.android.util.StringUtils;

import java.util.List;

public class EnjoyAdapter extends BaseQuickAdapter {

    public EnjoyAdapter(@Nullable List data) {
        super(R.layout.item_enjoy, data);
    }


    /**
     * 绑定 Enjoy 数据
     *
     * @param holder
     * @param item
     */
    protected void bindEnjoy(BaseViewHolder holder, EnjoyInfo item) {
        ImageView ivIcon = holder.getView(R.id.img_user_icon);
        ImageView ivIconV = holder.getView(R.id.img_icon_v);
        ImageView ivGift = holder.getView(R.id.img_gift);
        holder.addOnClickListener(R.id.img_user_icon);

        // As in the comment rows, a userType of 0 hides the badge and any other value shows it.
        ivIconV.setVisibility(item.getUserType() == 0 ? View.GONE :View.VISIBLE);

        String portrait = item.getPortrait();
        GlideApp.with(MyApplication.getAppContext())
                .load(ImageUtils.buildHeadIconUrl(portrait, 36.0f))
                .into(ivIcon);

        String picURL = item.getPicSmallUrl();
        // Logs the gift picture URL on every bind.
        Logger.info("picURL:" + picURL);

        // The gift image is loaded without transformations and decoded at 48 by 50 dp converted to
        // pixels, the same size GiftGridAdapter uses.
        GlideApp.with(MyApplication.getAppContext())
                .load(picURL)
                .apply(RequestOptions.noTransformation())
                .override(ScreenUtils.dpToPx(48.0f), ScreenUtils.dpToPx(50.0f))
                .into(ivGift);

        holder.setText(R.id.tv_nickname, item.getNickName());
        holder.setText(R.id.tv_date, DateUtils.formatFriendlyTime(item.getCreateTime()));
        holder.setText(R.id.tv_comment_content, item.getContent());
        // The line is the user_item_money string, then "x", then the money as rendered by
        // StringUtils.asText, then the "份" suffix.
        holder.setText(R.id.tv_count, mContext.getString(R.string.user_item_money) + "x" + StringUtils.asText(item.getMoney()) + "份");
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindEnjoy(helper, (EnjoyInfo) item);
    }

}
