/*
 * Builds a full-screen ImageView in code and loads the string from source() into it with Glide.
 * Subclasses override source() to change the origin of the image. The imageView field is kept
 * after onCreateView so checkView can load again later.
 */
package com.pribedex.monster.android.view.preview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribedex.monster.android.image.GlideApp;

/**
 * 预览一张网络图片（图片地址）
 */
public class PreviewUrlFragment extends Fragment {
    private ImageView imageView;

    public static PreviewUrlFragment newInstance(String url) {
        PreviewUrlFragment fragment = new PreviewUrlFragment();
        Bundle args = new Bundle();
        args.putString("param_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // imageView must be assigned before loadImage runs, because loadImage reads the field.
        imageView = new ImageView(getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        loadImage();
        return imageView;
    }

    /**
     * The image to show: a file path or an image address.
     */
    protected String source() {
        return getArguments().getString("param_url");
    }

    private void loadImage() {
        GlideApp.with(this).load(source()).into(imageView);
    }

    /**
     * 离开此页时检查：图片还没显示出来（如加载失败）则重新加载
     */
    public void checkView() {
        // Before onCreateView the field is null and nothing happens. Only an existing view that
        // still has no drawable is loaded again.
        if (imageView != null && imageView.getDrawable() == null) {
            loadImage();
        }
    }
}
