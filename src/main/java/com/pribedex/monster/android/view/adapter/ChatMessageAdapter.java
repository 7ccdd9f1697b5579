/*
 * Renders a chat conversation of IMMessage objects in item_chat rows. convert casts each item and
 * calls bindMessage, which picks the left or right side from the message direction and shows
 * either text or an image. It also decides whether to show a time header by comparing with the
 * previous item's time. Image rows go through loadImage, which sizes the view from the attachment
 * and then loads the local file with Glide. When no local file exists, an attachment download is
 * requested from the SDK. The peer's avatar comes from userInfo, and the user's own avatar comes
 * from stored preferences.
 */
package com.pribedex.monster.android.view.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.pribedex.monster.android.MyApplication;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.image.GlideApp;
import com.pribedex.monster.android.util.DateUtils;
import com.pribedex.monster.android.util.ImageUtils;
import com.pribedex.monster.android.util.ImageUtils.ImageSize;
import com.pribedex.monster.android.util.PrefsUtils;
import com.pribedex.monster.android.util.ScreenUtils;

import java.io.File;
import java.util.List;

public class ChatMessageAdapter extends BaseQuickAdapter {
    /**
     * Profile of the other party, used only for the left avatar of incoming rows. When it is null,
     * that avatar is not loaded. setUserInfo replaces it for rows bound afterwards.
     */
    private NimUserInfo userInfo;
     /**
      * Time of the last message whose date header was made visible. It is shared by all rows and
      * written in bindMessage each time a header is shown.
      */
     long lastTime=0;

    public ChatMessageAdapter(@Nullable List<IMMessage> data,NimUserInfo userInfo) {
        super(R.layout.item_chat, data);
        this.userInfo=userInfo;
    }

    /**
     * Called only for outgoing rows. fail shows the retry button, sending shows the spinner, and
     * every other status hides both. The default branch has to hide both so that a recycled row
     * does not keep a stale indicator.
     */
    private void updateSendStatus(IMMessage item,ImageView btnFail,ProgressBar progress_sending) {
        MsgStatusEnum status = item.getStatus();
        switch (status) {
            case fail:
                progress_sending.setVisibility(View.GONE);
                btnFail.setVisibility(View.VISIBLE);

                break;
            case sending:
                progress_sending.setVisibility(View.VISIBLE);
                btnFail.setVisibility(View.GONE);
                break;
            default:
                progress_sending.setVisibility(View.GONE);
                btnFail.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * The view is sized before loading so the bubble has its final size. A null path loads the
     * window_bg colour as a placeholder instead of a file.
     */
    private void loadImage(String url, ImageView imgView,IMMessage message) {

        resizeImage(url,imgView,message);

        if (url != null) {
            // The path is read as a local file, decoded as a bitmap without animation, and capped
            // to getCoverHeight() on both sides.
            GlideApp.with(MyApplication.getAppContext())
                    .asBitmap()
                    .load(new File(url))
                    .apply(RequestOptions.noAnimation())
                    .override(ImageUtils.getCoverHeight(), ImageUtils.getCoverHeight())
                    .into(imgView);
        } else {
            GlideApp.with(MyApplication.getAppContext())
                    .load(R.color.window_bg)
                    .into(imgView);

        }
    }

    /**
     * Only image messages supply a width and height here. For other types, bounds stays null and
     * the layout params are left untouched.
     */
    private void resizeImage(String url,ImageView image,IMMessage message) {


        // 图片的宽高取自消息体中的附件信息
        int[] bounds = null;
        if (bounds == null && message.getMsgType() == MsgTypeEnum.image) {
            ImageAttachment attachment = (ImageAttachment) message.getAttachment();
            bounds = new int[]{attachment.getWidth(), attachment.getHeight()};
        }
        if (bounds != null) {
            // The attachment's pixel size is scaled within the getCoverHeight and
            // getListCoverHeight limits, and the result is written into the view's existing layout
            // params.
            ImageSize size = ImageUtils.computeScaledSize(bounds[0], bounds[1], ImageUtils.getCoverHeight(), ImageUtils.getListCoverHeight());

            ViewGroup.LayoutParams maskParams = image.getLayoutParams();

            maskParams.width = size.width;
            maskParams.height = size.height;
            image.setLayoutParams(maskParams);
        }

    }

    /**
     * 绑定聊天消息数据
     *
     * @param holder
     * @param item
     */
    protected void bindMessage(BaseViewHolder holder, IMMessage item) {

        ImageView ivIconLeft = holder.getView(R.id.user_icon_left);
        ImageView ivIconRight = holder.getView(R.id.user_icon_right);

        TextView tvdate = holder.getView(R.id.tv_date);
        ProgressBar sendingbar = holder.getView(R.id.progress_sending);
        ImageView btnFail = holder.getView(R.id.btn_fail);
        View text_content_view =holder.getView(R.id.view_msg_text);
        View img_content_view =holder.getView(R.id.view_msg_img);

        RoundedImageView img_content =holder.getView(R.id.img_chat);
        // Listeners are registered on every bind so the hosting screen receives avatar, image and
        // retry taps, plus long presses on either bubble.
        holder.addOnClickListener(R.id.user_icon_left);
        holder.addOnClickListener(R.id.user_icon_right);
        holder.addOnClickListener(R.id.img_chat);
        holder.addOnClickListener(R.id.btn_fail);

        holder.addOnLongClickListener(R.id.view_msg_text);
        holder.addOnLongClickListener(R.id.view_msg_img);

        MsgTypeEnum type =item.getMsgType();
        // Incoming rows show the left avatar, hide both send indicators and use the left bubble.
        // The first corner argument is 0 here, while the outgoing branch zeroes the second.
        if(item.getDirect().equals(MsgDirectionEnum.In)){
            ivIconLeft.setVisibility(View.VISIBLE);
            ivIconRight.setVisibility(View.GONE);
            btnFail.setVisibility(View.GONE);
            sendingbar.setVisibility(View.GONE);
            text_content_view.setBackgroundResource(R.drawable.chat_item_text_left_bg);

            int cornSize12 = ScreenUtils.dpToPx(12.0f);
            img_content.setCornerRadius(0.0f, cornSize12, cornSize12, cornSize12);//单位为px

            if(userInfo!=null){
                String portrait =userInfo.getAvatar();
                GlideApp.with(MyApplication.getAppContext())
                        .load(ImageUtils.buildHeadIconUrl(portrait, 50.0f))
                        .into(ivIconLeft);
            }

        }else{
            // Outgoing rows mirror the layout on the right and show the send status. The user's
            // own avatar comes from the "portrait" preference, which defaults to an empty string.
            ivIconRight.setVisibility(View.VISIBLE);
            ivIconLeft.setVisibility(View.GONE);
            text_content_view.setBackgroundResource(R.drawable.chat_item_text_right_bg);

            int cornSize12 = ScreenUtils.dpToPx(12.0f);
            img_content.setCornerRadius(cornSize12, 0.0f, cornSize12, cornSize12);//单位为px

            updateSendStatus(item,btnFail,sendingbar);

            String portrait = PrefsUtils.getStringWithDefault(mContext,"portrait","");
            GlideApp.with(MyApplication.getAppContext())
                    .load(ImageUtils.buildHeadIconUrl(portrait, 50.0f))
                    .into(ivIconRight);
        }

        // Text and image containers are toggled as a pair so a recycled row never shows both.
        // Other message types leave both visibilities as they were.
        if(type.equals(MsgTypeEnum.text)){
            text_content_view.setVisibility(View.VISIBLE);
            img_content_view.setVisibility(View.GONE);
            holder.setText(R.id.tv_content, item.getContent());

        }else if(type.equals(MsgTypeEnum.image)){
            img_content_view.setVisibility(View.VISIBLE);
            text_content_view.setVisibility(View.GONE);

            FileAttachment msgAttachment = (FileAttachment) item.getAttachment();
            String path = msgAttachment.getPath();
            String thumbPath = msgAttachment.getThumbPath();

            // The thumbnail path is preferred over the full path. With neither path, a placeholder
            // is shown, and a download is requested only when the attach status is transferred or
            // def; for other statuses no request is made.
            if (!TextUtils.isEmpty(thumbPath)) {
                loadImage(thumbPath,img_content,item);
            } else if (!TextUtils.isEmpty(path)) {
                loadImage(path,img_content,item);
            } else {
                loadImage(null,img_content,item);
                if (item.getAttachStatus() == AttachStatusEnum.transferred || item.getAttachStatus() == AttachStatusEnum.def) {
                    downloadAttachment(item);
                }
            }

        }

        // Position 0 has no predecessor, and NO_POSITION (-1) gives -2. Both leave previousTime at 0,
        // so the date header is shown.
        int lastPosition = holder.getAdapterPosition()-1;
        long previousTime = 0;
        if(lastPosition>=0){
            IMMessage message=(IMMessage) getData().get(lastPosition);
            previousTime = message.getTime();
        }

        long currentTime = item.getTime();
        // 与上一条消息相隔不超过3分钟时不显示时间
        int diff1 =DateUtils.minuteDiff(currentTime,previousTime);
        int diff2 =DateUtils.minuteDiff(lastTime,currentTime);
        if (diff1 <= 3 && previousTime != 0) {
            tvdate.setVisibility(View.GONE);
        } else {
            tvdate.setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_date, DateUtils.formatSmartTime(currentTime));
            lastTime = currentTime;
        }
    }

    /**
     * Returns without action unless the attachment is a FileAttachment. Otherwise the download is
     * requested from the SDK's MsgService.
     */
    protected void downloadAttachment(IMMessage message) {
        if (message.getAttachment() == null || !(message.getAttachment() instanceof FileAttachment)) {
            return;
        }

        NIMClient.getService(MsgService.class).downloadAttachment(message, true);

    }

    public void setUserInfo(NimUserInfo userInfo){
        this.userInfo = userInfo;
    }

    /**
     * Assumes every data item is an IMMessage; any other type fails the cast.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindMessage(helper, (IMMessage) item);
    }

}
