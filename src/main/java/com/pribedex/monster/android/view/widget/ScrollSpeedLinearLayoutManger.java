/*
 * Overrides smoothScrollToPosition to start a LinearSmoothScroller whose per-pixel speed is read
 * from the mutable millisecondsPerInch field. After setSpeedSlow, later smooth scrolls on this
 * manager run at the slower rate.
 */
package com.pribedex.monster.android.view.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * 可调节 smoothScrollToPosition 滚动速度的 LinearLayoutManager。
 */
public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {
    /**
     * 每英寸滚动耗时（毫秒），越大越慢；默认与 LinearSmoothScroller 相同。
     */
    private float millisecondsPerInch = 25f;

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The direction comes from this layout manager, which knows its orientation and
                // whether the layout is reversed.
                return ScrollSpeedLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: 25 / 480 dpi is about 0.052 ms. After setSpeedSlow, 100
                // / 480 is about 0.208 ms, so the same distance takes four times as long.
                return millisecondsPerInch / displayMetrics.densityDpi;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    /**
     * 放慢滚动速度（四倍耗时）
     */
    public void setSpeedSlow() {
        millisecondsPerInch = 100f;
    }
}
