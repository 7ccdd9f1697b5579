/*
 * Shows picked images in a grid from their local file paths, each cell with a delete button whose
 * taps are passed on through the adapter's child-click handling.
 */
package com.pribedex.monster.android.view.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pribedex.monster.android.MyApplication;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.image.GlideApp;
import com.pribedex.monster.android.model.PreviewImg;

import java.util.List;

public class PublishImageAdapter extends BaseQuickAdapter {

    public PublishImageAdapter(@Nullable List data) {
        super(R.layout.item_grid_img_publish, data);
    }

    protected void loadPreview(BaseViewHolder holder, PreviewImg item) {
        ImageView imageView = holder.getView(R.id.img_grid_item);
        // Registering btn_del makes its taps reach whatever item-child click listener the host
        // sets on this adapter, together with the cell's position.
        holder.addOnClickListener(R.id.btn_del);


        String localUrl = item.getLocalPath();



        GlideApp.with(MyApplication.getAppContext())
                .load(localUrl)
                .into(imageView);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item must be a PreviewImg; any other type fails at this cast.
        loadPreview(helper, (PreviewImg) item);
    }
}
