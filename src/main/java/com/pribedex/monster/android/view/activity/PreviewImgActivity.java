/*
 * Pages through a list of images full screen, with a "current/total" counter. initViewPager reads
 * param_type to take parcelable items (type 1) or strings (any other type) from param_imgs, builds
 * the pager adapter and jumps to param_imgs_currpos. On each page change the counter updates, and
 * the fragment of the page just left gets checkView; its fragment class is chosen by the same type
 * value. lastPosition carries the previous page from one call to the next.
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

import com.pribedex.monster.android.R;
import com.pribedex.monster.android.view.adapter.PreviewPagerAdapter;
import com.pribedex.monster.android.view.preview.PreviewModelFragment;
import com.pribedex.monster.android.view.preview.PreviewUrlFragment;
import com.pribedex.monster.android.view.widget.ViewPagerFixed;

import java.util.ArrayList;

/**
 * 预览多张图片
 */
public class PreviewImgActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    @BindView(R.id.img_index)
    TextView img_index;

    @BindView(R.id.ViewPager)
    ViewPagerFixed viewPager;

    private PreviewPagerAdapter adapter;
    private ArrayList<?> images;
    /**
     * The page shown last; -1 until initViewPager or onPageSelected sets it.
     */
    private int lastPosition = -1;
    /**
     * 1 selects parcelable items and PreviewModelFragment pages; any other value selects strings
     * and PreviewUrlFragment pages.
     */
    private int type = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_img;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The translucent status flag is set only from KitKat, the first API level that has
            // it.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setGestureEnabled(false);

        setupToolbar();
        prepare();
        initViewPager();

    }

    private void setupToolbar() {

    }

    private void prepare() {
        viewPager.addOnPageChangeListener(this);
    }

    private void initViewPager() {
        type = getIntent().getIntExtra("param_type", 0);
        if (type == 1) {
            images = getIntent().getParcelableArrayListExtra("param_imgs");
        } else {
            images = getIntent().getStringArrayListExtra("param_imgs");
        }

        // The start position defaults to 0. The counter shows it counted from 1, so index 2 of 5
        // images reads "3/5".
        int currentPos = getIntent().getIntExtra("param_imgs_currpos", 0);
        adapter = new PreviewPagerAdapter(getSupportFragmentManager(), images);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPos);
        // Selecting the page already shown fires no onPageSelected, so the first page is noted here.
        lastPosition = currentPos;
        img_index.setText((currentPos + 1) + "/" + images.size());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The adapter is read back from the pager, and instantiateItem is used to reach the
        // fragment at the previous position.
        PreviewPagerAdapter adapter = (PreviewPagerAdapter) viewPager.getAdapter();
        img_index.setText((position + 1) + "/" + images.size());
        // Nothing is sent before a page is known or when the same page is reselected; moving from
        // page 0 to page 1 calls checkView on page 0's fragment.
        if (lastPosition != -1 && lastPosition != position) {
            if (type == 1) {
                ((PreviewModelFragment) adapter.instantiateItem(viewPager, lastPosition)).checkView();
            } else {
                ((PreviewUrlFragment) adapter.instantiateItem(viewPager, lastPosition)).checkView();
            }

        }
        lastPosition = position;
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
