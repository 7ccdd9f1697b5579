package com.pribedex.monster.android.view.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pribedex.monster.android.MyApplication;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.image.GlideApp;
import com.pribedex.monster.android.util.ImageUtils;

import java.util.List;

/**
 * Grid cell adapter for a topic's image URLs. Each cell loads a thumbnail whose size argument is
 * imageSize.
 */
public class TopicGridImageAdapter extends BaseQuickAdapter {

    private int imageSize;
    /**
     * TopicInfoAdapter passes the grid's column count (2 or 3) as imageSize, so it doubles as the
     * thumbnail size argument.
     */
    public TopicGridImageAdapter(@Nullable List<String> data, int imageSize) {
        super(R.layout.item_grid_img_topic, data);
        this.imageSize = imageSize;
    }

    protected void loadImage(BaseViewHolder holder, String url){
        ImageView imageView = holder.getView(R.id.img_grid_item);
        GlideApp.with(MyApplication.getAppContext())
                .load(ImageUtils.buildThumbnailListUrl(url, imageSize))
                .into(imageView);
    }
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        loadImage(helper, (String) item);
    }
}
