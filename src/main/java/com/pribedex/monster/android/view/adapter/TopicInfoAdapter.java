/*
 * Fills each topic row from a TopicInfo: author icon and badge, text, counts, like state, review
 * label and images. The comma-separated imageUrls decide the media layout: one URL gives a single
 * wide image, two or more a nested grid of at most three columns backed by TopicGridImageAdapter,
 * and an empty or null value hides every media view. Taps on the icon, like, comment and gift
 * views reach the host as child clicks.
 */
package com.pribedex.monster.android.view.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pribedex.monster.android.MyApplication;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.image.GlideApp;
import com.pribedex.monster.android.model.TopicInfo;
import com.pribedex.monster.android.util.DateUtils;
import com.pribedex.monster.android.util.ImageUtils;
import com.pribedex.monster.android.util.Logger;
import com.pribedex.monster.android.util.ScreenUtils;
import com.pribedex.monster.android.view.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TopicInfoAdapter extends BaseQuickAdapter {
    public TopicInfoAdapter(@Nullable List data) {
        super(R.layout.item_topic_img, data);
    }

    protected void fillTopic(BaseViewHolder holder, TopicInfo info) {
        RecyclerView recyclerView = holder.getView(R.id.recyclerView_grid);
        FrameLayout videoView = holder.getView(R.id.view_content_video);
        ImageView isVIconView = holder.getView(R.id.img_icon_v);
        ImageView supportIcon = holder.getView(R.id.icon_support);
        ImageView singleImgView = holder.getView(R.id.img_single);
        ImageView iconView = holder.getView(R.id.img_user_icon);
        ImageView imgVideo = holder.getView(R.id.img_video);

        // Rows still under review (status 0) are disabled and get the review label set below; any
        // other status enables the row.
        holder.itemView.setEnabled(info.getReviewStatus() != 0);


        holder.addOnClickListener(R.id.img_user_icon)
                .addOnClickListener(R.id.icon_support)
                .addOnClickListener(R.id.tv_comments)
                .addOnClickListener(R.id.tv_gifts);

        // A liked topic (1) shows the selected icon and is disabled so it cannot be liked again;
        // any other value leaves it enabled and unselected.
        supportIcon.setEnabled(info.getIsLiked() != 1);
        supportIcon.setSelected(info.getIsLiked() == 1);
        Logger.info("getIsLiked:" + info.getIsLiked());

        isVIconView.setVisibility(info.getUserType() == 0 ? View.GONE : View.VISIBLE);

        String imgUrls = info.getImageUrls();
        if (imgUrls != null && imgUrls.length() != 0) {
            videoView.setVisibility(View.GONE);
            //多图或单图
            List<String> mGridData = Arrays.asList(imgUrls.split(","));
            // split drops trailing empty strings, so "a,b" gives 2 URLs and "a," gives 1.
            int size = mGridData.size();
            if (size == 1) {
                recyclerView.setVisibility(View.GONE);
                singleImgView.setVisibility(View.VISIBLE);

                // Height is the width left after the 10dp side margins, divided by 1.39: if the
                // screen is 1080px and dpToPx(20F) gives 60px, the image is (1080 - 60) / 1.39 =
                // 733px high.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) ((ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(20F)) / 1.39F));
                params.leftMargin = ScreenUtils.dpToPx(10F);
                params.rightMargin = ScreenUtils.dpToPx(10F);
                params.topMargin = ScreenUtils.dpToPx(10F);
                singleImgView.setLayoutParams(params);

                String imgUrl = mGridData.get(0);
                GlideApp.with(MyApplication.getAppContext())
                        .load(ImageUtils.buildThumbnailListUrl(imgUrl, 1))
                        .into(singleImgView);
            } else if (size > 1) {
                recyclerView.setVisibility(View.VISIBLE);
                singleImgView.setVisibility(View.GONE);
                if (size > 3) {
                    // Five URLs become the first three; the copy gives the grid adapter its own
                    // list instead of a view of the fixed-size one from Arrays.asList.
                    mGridData = new ArrayList<>(mGridData.subList(0, 3));
                }
                // One row with one column per image (2 or 3); vertical scrolling is off so the
                // grid does not scroll inside the outer list.
                recyclerView.setLayoutManager(new GridLayoutManager(mContext, mGridData.size()) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                // Rows are recycled, so the spacing decoration is added only while the
                // RecyclerView has no adapter yet; each later bind would otherwise stack another
                // decoration.
                if (recyclerView.getAdapter() == null) {
                    recyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dpToPx(2.5f)));
                }
                recyclerView.setAdapter(new TopicGridImageAdapter(mGridData, mGridData.size()));
            }

        } else {
            recyclerView.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            singleImgView.setVisibility(View.GONE);
        }

        String iconUrl = info.getPortrait();
        GlideApp.with(MyApplication.getAppContext())
                .load(ImageUtils.buildHeadIconUrl(iconUrl, 36F))
                .into(iconView);

        // 审核状态
        String statusStr = info.getReviewStatus() == 0 ? "审核中" : "";
        // 时间
        String timeStr = DateUtils.formatFriendlyTime(info.getCreateTime());

        // Counts are turned into strings with "" + so they are shown as text rather than passed as
        // an int.
        holder.setText(R.id.tv_nickname, info.getNickName())
                .setText(R.id.tv_date, timeStr)
                .setText(R.id.tv_topic_content, info.getContent())
                .setText(R.id.tv_support, "" + info.getLikesCount())
                .setText(R.id.tv_comments, "" + info.getCommentCount())
                .setText(R.id.tv_gifts, "" + info.getEnjoyCount())
                .setText(R.id.tv_status, statusStr);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        fillTopic(helper, (TopicInfo) item);
    }
}
