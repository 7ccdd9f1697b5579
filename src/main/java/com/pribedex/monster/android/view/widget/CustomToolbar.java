/*
 * Adds a centred title and left and right text actions to a support Toolbar. Each of the three
 * TextViews is resolved lazily on the first setter call and then cached in its field. Later calls,
 * and calls in any order, reuse the same view. Layouts may supply their own views under the
 * expected ids instead.
 */
package com.pribedex.monster.android.view.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pribedex.monster.android.R;

/**
 * 标题栏：居中主标题（布局里 id 为 toolbar_title 的 TextView），左右两侧的文字按钮（id 为 toolbar_left /
 * toolbar_right 的 TextView）；布局里没有的，第一次设置时自己创建。
 */
public class CustomToolbar extends Toolbar {
    private TextView mainTitle;
    private TextView leftTitle;
    private TextView rightTitle;

    public CustomToolbar(Context context) {
        super(context);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMainTitle(int resId) {
        // getText keeps any styling in the string resource, unlike getString.
        setMainTitle(getContext().getText(resId));
    }

    public void setMainTitle(CharSequence title) {
        if (mainTitle == null) {
            // findViewById searches only this toolbar's subtree, so a toolbar_title view elsewhere
            // in the activity is not used.
            mainTitle = findViewById(R.id.toolbar_title);
            if (mainTitle == null) {
                // Created with id 0, so no id is set and a later lookup by R.id.toolbar_title
                // would not find it. The cached field is what stops a second view from being
                // added.
                mainTitle = addTitleView(0, Gravity.CENTER);
            }
        }
        mainTitle.setText(title);
    }

    public void setLeftTitleText(int resId) {
        getLeftTitle().setText(resId);
    }

    /**
     * @param colorResId 颜色资源 id
     */
    public void setLeftTitleColor(int colorResId) {
        // colorResId must be a colour resource id. A raw ARGB value would be looked up as an id
        // and make getColor throw Resources.NotFoundException.
        getLeftTitle().setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

    public void setLeftTitleClickListener(View.OnClickListener listener) {
        getLeftTitle().setOnClickListener(listener);
    }

    public void setRightTitleText(int resId) {
        getRightTitle().setText(resId);
    }

    /**
     * @param colorResId 颜色资源 id
     */
    public void setRightTitleColor(int colorResId) {
        getRightTitle().setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

    public void setRightTitleClickListener(View.OnClickListener listener) {
        getRightTitle().setOnClickListener(listener);
    }

    private TextView getLeftTitle() {
        if (leftTitle == null) {
            // Unlike the main title, a created side view gets the toolbar_left id, so a later
            // lookup by id finds it too.
            leftTitle = findViewById(R.id.toolbar_left);
        }
        if (leftTitle == null) {
            leftTitle = addTitleView(R.id.toolbar_left, Gravity.START | Gravity.CENTER_VERTICAL);
        }
        return leftTitle;
    }

    private TextView getRightTitle() {
        if (rightTitle == null) {
            rightTitle = findViewById(R.id.toolbar_right);
        }
        if (rightTitle == null) {
            rightTitle = addTitleView(R.id.toolbar_right, Gravity.END | Gravity.CENTER_VERTICAL);
        }
        return rightTitle;
    }

    /**
     * 创建一个标题 TextView 并按 gravity 放进标题栏
     */
    private TextView addTitleView(int id, int gravity) {
        TextView textView = new TextView(getContext());
        if (id != 0) {
            textView.setId(id);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);
        // 10 dp converted for this display, e.g. 30 px at density 3.0. The int cast drops any
        // fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        textView.setPadding(padding, 0, padding, 0);
        // The gravity in Toolbar.LayoutParams places the child: CENTER for the main title, START
        // or END with vertical centring for the sides. MATCH_PARENT height makes each view span
        // the full toolbar height.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity);
        addView(textView, params);
        return textView;
    }
}
