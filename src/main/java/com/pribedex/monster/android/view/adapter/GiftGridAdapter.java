/*
 * Renders selectable Gift items as item_grid_pop_enjoy grid cells. bindGift copies each gift's
 * selected flag onto the cell view, loads its small picture and labels it with its money value.
 * Selection is held in the Gift objects, so a change only appears after the cell is rebound.
 */
package com.pribedex.monster.android.view.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pribedex.monster.android.MyApplication;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.image.GlideApp;
import com.pribedex.monster.android.model.Gift;
import com.pribedex.monster.android.util.ScreenUtils;
import com.pribedex.monster.android.util.StringUtils;

import java.util.List;

public class GiftGridAdapter extends BaseQuickAdapter {

    public GiftGridAdapter(@Nullable List data) {
        super(R.layout.item_grid_pop_enjoy, data);
    }

    protected void bindGift(BaseViewHolder holder, Gift item) {
        ImageView ivGift = holder.getView(R.id.img_grid_item);

        // Both states are set explicitly because a recycled cell would otherwise keep the selected
        // state of its previous gift.
        if (item.isSelected()) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }

        String picURL = item.getPicSmallUrl();
        GlideApp.with(MyApplication.getAppContext())
                .load(picURL)
                .apply(RequestOptions.noTransformation())
                .override(ScreenUtils.dpToPx(48.0f), ScreenUtils.dpToPx(50.0f))
                .into(ivGift);

        // The label is a fixed prefix followed by the money as rendered by StringUtils.asText.
        holder.setText(R.id.tv_enjoy_name, "怪兽口粮X" + StringUtils.asText(item.getMoney()));
    }


    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindGift(helper, (Gift) item);
    }

}
