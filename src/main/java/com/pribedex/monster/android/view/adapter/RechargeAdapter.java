/*
 * Renders Recharge options in item_recharge rows. bindRecharge copies each option's selected flag
 * onto the row view and shows its money twice: once as a count label and once as a price in 元.
 */
package com.pribedex.monster.android.view.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.model.Recharge;
import com.pribedex.monster.android.util.StringUtils;

import java.util.ArrayList;

public class RechargeAdapter extends BaseQuickAdapter {

    public RechargeAdapter(@Nullable ArrayList<Recharge> data) {
        super(R.layout.item_recharge, data);
    }

    /**
     * 绑定 Recharge 数据
     *
     * @param holder
     * @param item
     */
    protected void bindRecharge(BaseViewHolder holder, Recharge item) {

        // Both states are set because a recycled row would otherwise keep the previous option's
        // selection.
        if (item.isSelected()) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }

        holder.setText(R.id.tv_count, mContext.getString(R.string.user_item_money) + "x" + StringUtils.asText(item.getMoney()));
        holder.setText(R.id.tv_money, StringUtils.asText(item.getMoney()) + "元");
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindRecharge(helper, (Recharge) item);

    }

}
