/*
 * Renders the entry rows for system messages and notifications, reusing the item_msg_all layout of
 * the recent-contact list. bindSysMessage picks a fixed label and icon from the entry's type. It
 * also shows an arrow, an unread badge, and a divider on the last row only.
 */
package com.pribedex.monster.android.view.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pribedex.monster.android.MyApplication;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.image.GlideApp;
import com.pribedex.monster.android.model.MessageSys;
import com.pribedex.monster.android.util.DateUtils;

import java.util.ArrayList;

public class SysMessageListAdapter extends BaseQuickAdapter {

    public SysMessageListAdapter(@Nullable ArrayList<MessageSys> data) {
        super(R.layout.item_msg_all, data);
    }

    /**
     * 绑定系统消息与通知的入口数据
     *
     * @param holder
     * @param item
     */
    protected void bindSysMessage(BaseViewHolder holder, MessageSys item) {
        ImageView ivIcon = holder.getView(R.id.img_user_icon);
        ImageView ivArrow = holder.getView(R.id.icon_arrow);
        TextView tvCount = holder.getView(R.id.tv_count);
        View lineV = holder.getView(R.id.line_item);

        ivArrow.setVisibility(View.VISIBLE);
        // The holder's adapter position is compared with the last data index, so in a list of 3
        // items only position 2 shows line_item.
        if (holder.getAdapterPosition() == getData().size() - 1) {
            lineV.setVisibility(View.VISIBLE);
        } else {
            lineV.setVisibility(View.GONE);
        }

        String nickName;
        int headImg;
        String content;
        // Type 2 uses the msg_sys label and icon and shows the content alone. Any other type uses
        // msg_notify and shows the title followed directly by the content, with no separator.
        if (item.getType() == 2) {
            nickName = mContext.getString(R.string.msg_sys);
            headImg = R.drawable.icon_msg_sys;
            content = item.getContent();
        } else {
            nickName = mContext.getString(R.string.msg_notify);
            headImg = R.drawable.icon_msg_notify;
            content = item.getTitle() + item.getContent();
        }

        String date = DateUtils.formatIsoSmartTime(item.getCreateTime());
        int count = item.getUnreadCount();
        if (count <= 0) {
            tvCount.setVisibility(View.INVISIBLE);
        } else {
            tvCount.setVisibility(View.VISIBLE);
        }

        // Here headImg is a drawable resource id rather than a URL, and Glide loads it the same
        // way.
        GlideApp.with(MyApplication.getAppContext())
                .load(headImg)
                .into(ivIcon);

        holder.setText(R.id.tv_nickname, nickName);
        holder.setText(R.id.tv_date, date);
        holder.setText(R.id.tv_msg_content, content);
        // Same cap as the recent-contact list: any count above 99 shows "•••".
        holder.setText(R.id.tv_count, count > 99 ? "•••" : count + "");
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindSysMessage(helper, (MessageSys) item);

    }

}
