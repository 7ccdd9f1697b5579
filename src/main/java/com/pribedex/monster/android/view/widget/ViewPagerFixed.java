/*
 * Both touch entry points delegate to ViewPager and return false when it throws
 * IllegalArgumentException. Any other exception still propagates to the caller.
 */
package com.pribedex.monster.android.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager 在多点触控时可能抛出 IllegalArgumentException（pointerIndex out of range），这里吞掉该异常。
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // false reports the event as not consumed, so after a failed ACTION_DOWN the rest of that
        // gesture does not come here.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // false here means the pager does not take the gesture away from its children.
        return false;
    }
}
