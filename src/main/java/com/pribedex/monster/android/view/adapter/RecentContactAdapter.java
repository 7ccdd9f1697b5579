/*
 * Renders the recent-conversations list from RecentContact objects in item_msg_all rows.
 * bindContact looks up each contact's NimUserInfo in userInfoMap to get the name and avatar. It
 * then shows the last message, a smart-formatted time and an unread badge. setUserInfoMap can swap
 * the map; rows bound before the swap keep their old name and avatar until they are rebound.
 */
package com.pribedex.monster.android.view.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.pribedex.monster.android.MyApplication;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.image.GlideApp;
import com.pribedex.monster.android.util.DateUtils;
import com.pribedex.monster.android.util.ImageUtils;
import com.pribedex.monster.android.util.Logger;

import java.util.List;
import java.util.Map;

public class RecentContactAdapter extends BaseQuickAdapter {
    /**
     * Keyed by contact id. It may be null or empty, in which case every row falls back to an empty
     * name and avatar.
     */
    Map<String, NimUserInfo> userInfoMap;

    public RecentContactAdapter(@Nullable List<RecentContact> data, Map<String, NimUserInfo> userInfoMap) {
        super(R.layout.item_msg_all, data);
        this.userInfoMap = userInfoMap;
    }

    /**
     * 绑定 RecentContact 数据
     *
     * @param holder
     * @param item
     */
    protected void bindContact(BaseViewHolder holder, RecentContact item) {
        ImageView ivIcon = holder.getView(R.id.img_user_icon);
        TextView tvCount = holder.getView(R.id.tv_count);

        holder.addOnClickListener(R.id.img_user_icon);

        // These defaults stay empty when the map has no entry for this contact, so Glide is given
        // an empty string instead of a URL.
        String nickName = "";
        String headImgPath = "";
        if (userInfoMap != null && userInfoMap.size() > 0) {
            NimUserInfo userInfo = userInfoMap.get(item.getContactId());
            if (userInfo != null) {
                nickName = userInfo.getName();
                headImgPath = userInfo.getAvatar();
                headImgPath = ImageUtils.buildHeadIconUrl(headImgPath, 50.0f);
                Logger.info("headURL:" + headImgPath);
            }
        }
        String content = item.getContent();
        int count = item.getUnreadCount();
        String date = DateUtils.formatSmartTime(item.getTime());

        // A count of zero or less hides the badge with INVISIBLE, so its space in the row is kept.
        if (count <= 0) {
            tvCount.setVisibility(View.INVISIBLE);
        } else {
            tvCount.setVisibility(View.VISIBLE);
        }

        GlideApp.with(MyApplication.getAppContext())
                .load(headImgPath)
                .into(ivIcon);

        holder.setText(R.id.tv_nickname, nickName);
        holder.setText(R.id.tv_date, date);
        holder.setText(R.id.tv_msg_content, content);
        // Counts above 99 become dots: 100 shows "•••", and 7 shows "7".
        holder.setText(R.id.tv_count, count > 99 ? "•••" : count + "");
    }

    public void setUserInfoMap(Map<String, NimUserInfo> userInfoMap) {
        this.userInfoMap = userInfoMap;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindContact(helper, (RecentContact) item);
    }

}
