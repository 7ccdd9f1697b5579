/*
 * Shows the image messages of one chat session in a swipeable full-screen pager, opening at the
 * message passed in. initMessage reads that message from the param_info extra. loadImageMessages
 * then queries the messaging SDK for image messages of the same session, reverses their order and
 * finds the passed message by uuid, and only then creates the pager adapter. The pager stays empty
 * until the query returns; the counter is set from the result and updated on each page change.
 */
package com.pribedex.monster.android.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.view.adapter.ChatPagerAdapter;
import com.pribedex.monster.android.view.widget.ViewPagerFixed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreviewImgMsgActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    @BindView(R.id.img_index)
    TextView img_index;

    @BindView(R.id.ViewPager)
    ViewPagerFixed viewPager;

    private ChatPagerAdapter adapter;
    /**
     * The message passed in; its session id and type scope the query, and its uuid picks the
     * starting page.
     */
    private IMMessage message;
    /**
     * Position of the passed message in messages; it stays 0 when no uuid matches, so the pager
     * then opens on the first item.
     */
    private int currentIndex;
    private List<IMMessage> messages = new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_img;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setGestureEnabled(false);

        setupToolbar();
        prepare();
        initMessage();

    }

    private void setupToolbar() {

    }

    private void prepare() {
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * 初始化图片消息
     */
    private void initMessage() {
        message = (IMMessage) getIntent().getSerializableExtra("param_info");
        loadImageMessages();
    }

    /**
     * 加载图片消息
     */
    private void loadImageMessages() {
        // The query anchor is an empty message in the same session, built with time 0; the limit
        // of Integer.MAX_VALUE puts no practical cap on the count.
        IMMessage anchor = MessageBuilder.createEmptyMessage(message.getSessionId(), message.getSessionType(), 0L);
        NIMClient.getService(MsgService.class).queryMessageListByType(MsgTypeEnum.image, anchor, Integer.MAX_VALUE)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> imMessages) {
                        messages.addAll(imMessages);
                        // The list is reversed before the index search and adapter creation, so
                        // currentIndex matches the order the pager shows; with results A, B, C, a
                        // passed A moves from index 0 to 2.
                        Collections.reverse(messages);
                        findCurrentIndex();
                        adapter = new ChatPagerAdapter(getSupportFragmentManager(),
                                messages);
                        viewPager.setAdapter(adapter);
                        viewPager.setCurrentItem(currentIndex);
                        img_index.setText((currentIndex + 1) + "/" + messages.size());
                    }

                    @Override
                    public void onFailed(int i) {

                    }

                    @Override
                    public void onException(Throwable throwable) {

                    }
                });
    }

    // 从图片消息序列中找到当前选中图片显示的index
    private void findCurrentIndex() {
        // The first uuid match wins, and the loop stops there.
        for (int i = 0; i < messages.size(); i++) {
            IMMessage data = messages.get(i);
            if (isSameMessage(message, data)) {
                currentIndex = i;
                break;
            }
        }
    }

    private boolean isSameMessage(IMMessage item, IMMessage message) {
        // Two messages count as the same only by equal uuid.
        return item.getUuid().equals(message.getUuid());
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Counter shown counted from 1, against the size of the loaded list.
        img_index.setText((position + 1) + "/" + messages.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }
}
