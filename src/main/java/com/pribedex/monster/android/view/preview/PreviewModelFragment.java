package com.pribedex.monster.android.view.preview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribedex.monster.android.image.GlideApp;
import com.pribedex.monster.android.model.PreviewImg;

/**
 * 预览一张 PreviewImg 图片：有本地路径用本地文件，否则用图片地址
 */
public class PreviewModelFragment extends Fragment {
    private ImageView imageView;
    private PreviewImg image;

    public static PreviewModelFragment newInstance(PreviewImg image) {
        PreviewModelFragment fragment = new PreviewModelFragment();
        Bundle args = new Bundle();
        args.putParcelable("param_img", image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        image = getArguments().getParcelable("param_img");
        imageView = new ImageView(getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        loadImage();
        return imageView;
    }

    private void loadImage() {
        String path = TextUtils.isEmpty(image.getLocalPath()) ? image.getURL() : image.getLocalPath();
        GlideApp.with(this).load(path).into(imageView);
    }

    /**
     * 离开此页时检查：图片还没显示出来（如加载失败）则重新加载
     */
    public void checkView() {
        if (imageView != null && imageView.getDrawable() == null) {
            loadImage();
        }
    }
}
