/*
 * Renders MessageSys entries in item_msg_sys rows, showing only their content and their creation
 * time formatted by formatIsoSmartTime. No click listeners are registered.
 */
package com.pribedex.monster.android.view.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.model.MessageSys;
import com.pribedex.monster.android.util.DateUtils;

import java.util.ArrayList;

public class SysMessageAdapter extends BaseQuickAdapter {

    public SysMessageAdapter(@Nullable ArrayList<MessageSys> data) {
        super(R.layout.item_msg_sys, data);
    }

    /**
     * 绑定系统消息数据
     *
     * @param holder
     * @param item
     */
    protected void bindSysMessage(BaseViewHolder holder, MessageSys item) {

        // Unlike the notification rows, there is no avatar or title here.
        holder.setText(R.id.tv_content, item.getContent());
        holder.setText(R.id.tv_date, DateUtils.formatIsoSmartTime(item.getCreateTime()));
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindSysMessage(helper, (MessageSys) item);

    }

}
