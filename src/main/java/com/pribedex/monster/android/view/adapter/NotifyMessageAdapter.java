/*
 * Renders notification MessageSys entries in item_msg_notify rows. bindNotify loads the sender's
 * portrait, shows the title, the creation time and the content. Avatar taps are forwarded as child
 * clicks.
 */
package com.pribedex.monster.android.view.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pribedex.monster.android.MyApplication;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.image.GlideApp;
import com.pribedex.monster.android.model.MessageSys;
import com.pribedex.monster.android.util.DateUtils;
import com.pribedex.monster.android.util.ImageUtils;

import java.util.ArrayList;

public class NotifyMessageAdapter extends BaseQuickAdapter {

    public NotifyMessageAdapter(@Nullable ArrayList<MessageSys> data) {
        super(R.layout.item_msg_notify, data);
    }

    /**
     * 绑定通知消息数据
     *
     * @param holder
     * @param item
     */
    protected void bindNotify(BaseViewHolder holder, MessageSys item) {
        ImageView ivIcon = holder.getView(R.id.img_user_icon);
        holder.addOnClickListener(R.id.img_user_icon);

        String headImg = item.getFromPortrait();
        GlideApp.with(MyApplication.getAppContext())
                .load(ImageUtils.buildHeadIconUrl(headImg, 50.0f))
                .into(ivIcon);

        // createTime is formatted with formatIsoSmartTime, the same formatter SysMessageAdapter
        // and SysMessageListAdapter use for MessageSys times.
        String date = DateUtils.formatIsoSmartTime(item.getCreateTime());
        // The notification title, not a user name, goes into the tv_nickname view.
        holder.setText(R.id.tv_nickname, item.getTitle());
        holder.setText(R.id.tv_date, date);
        holder.setText(R.id.tv_msg_content, item.getContent());
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindNotify(helper, (MessageSys) item);

    }

}
