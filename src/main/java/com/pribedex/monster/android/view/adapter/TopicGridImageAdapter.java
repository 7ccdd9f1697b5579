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
 * Grid cell adapter for a topic's image URLs. Each cell loads a thumbnail of the screen width
 * divided by picScale.
 */
public class TopicGridImageAdapter extends BaseQuickAdapter {

    private int picScale;
    /**
     * TopicInfoAdapter passes the grid's column count (2 or 3) as picScale.
     */
    public TopicGridImageAdapter(@Nullable List<String> data, int picScale) {
        super(R.layout.item_grid_img_topic, data);
        this.picScale = picScale;
    }

    protected void loadImage(BaseViewHolder holder, String url){
        ImageView imageView = holder.getView(R.id.img_grid_item);
        GlideApp.with(MyApplication.getAppContext())
                .load(ImageUtils.buildThumbnailListUrl(url, picScale))
                .into(imageView);
    }
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        loadImage(helper, (String) item);
    }
}
