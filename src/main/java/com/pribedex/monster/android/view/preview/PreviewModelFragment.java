/*
 * Reuses PreviewUrlFragment's view building, loading and checkView, and changes only where the
 * image comes from: a PreviewImg parcelled into the arguments.
 */
package com.pribedex.monster.android.view.preview;

import android.os.Bundle;
import android.text.TextUtils;

import com.pribedex.monster.android.model.PreviewImg;

/**
 * 预览一张 PreviewImg 图片：有本地路径用本地文件，否则用图片地址
 */
public class PreviewModelFragment extends PreviewUrlFragment {

    public static PreviewModelFragment newInstance(PreviewImg image) {
        PreviewModelFragment fragment = new PreviewModelFragment();
        Bundle args = new Bundle();
        args.putParcelable("param_img", image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String source() {
        PreviewImg image = getArguments().getParcelable("param_img");
        // A null or empty local path falls back to getURL. Either string goes straight to the same
        // Glide load as a plain address.
        return TextUtils.isEmpty(image.getLocalPath()) ? image.getURL() : image.getLocalPath();
    }
}
