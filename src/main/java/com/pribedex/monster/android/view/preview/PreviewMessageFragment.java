/*
 * Shows one chat message's image full screen. newInstance stores the message in the arguments, and
 * onCreateView reads it back, builds a fitted ImageView in code and gives Glide the first source
 * that is present.
 */
package com.pribedex.monster.android.view.preview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.pribedex.monster.android.image.GlideApp;

import java.io.File;

/**
 * 预览一条云信图片消息：依次用原图本地路径、缩略图路径、服务器地址
 */
public class PreviewMessageFragment extends Fragment {

    public static PreviewMessageFragment newInstance(IMMessage message) {
        PreviewMessageFragment fragment = new PreviewMessageFragment();
        Bundle args = new Bundle();
        // The message goes into the arguments as a Serializable under the same key that
        // onCreateView reads it from.
        args.putSerializable("param_message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IMMessage message = (IMMessage) getArguments().getSerializable("param_message");
        ImageView imageView = new ImageView(getContext());
        // MATCH_PARENT on both sides with FIT_CENTER shows the whole image, scaled to fit and
        // centred.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Precondition: the message's attachment is a FileAttachment, otherwise this cast throws
        // ClassCastException.
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        // The local original path wins over the local thumbnail path. The remote URL is used only
        // when both paths are null or empty.
        if (!TextUtils.isEmpty(attachment.getPath())) {
            GlideApp.with(this).load(new File(attachment.getPath())).into(imageView);
        } else if (!TextUtils.isEmpty(attachment.getThumbPath())) {
            GlideApp.with(this).load(new File(attachment.getThumbPath())).into(imageView);
        } else {
            GlideApp.with(this).load(attachment.getUrl()).into(imageView);
        }
        return imageView;
    }
}
