/*
 * Builds a small horizontal popup entirely in code. It is a rounded translucent strip with a copy
 * item and a delete item, and both share the caller's listener, which tells them apart by view id.
 * copyView is kept so setMenuType can show or hide the copy item per message. Touches outside the
 * popup dismiss it.
 */
package com.pribedex.monster.android.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pribedex.monster.android.R;
import com.pribedex.monster.android.util.ScreenUtils;

/**
 * 聊天消息长按菜单：复制（R.id.btn_copy，只对文本）和删除（R.id.btn_delete），点击交给传入的监听。
 */
public class ItemMenuPopup extends PopupWindow {
    private TextView copyView;

    public ItemMenuPopup(Context context, View.OnClickListener listener) {
        super(context);
        LinearLayout menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(context, R.color.translucent));
        background.setCornerRadius(ScreenUtils.dpToPx(4));
        menuView.setBackground(background);

        copyView = createItem(context, R.id.btn_copy, "复制", listener);
        menuView.addView(copyView);
        // The delete item is not kept in a field because it is always shown, and the listener
        // recognises it by R.id.btn_delete.
        menuView.addView(createItem(context, R.id.btn_delete, context.getString(R.string.delete), listener));

        setContentView(menuView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 透明背景使点击外部可以关闭
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /**
     * @param type 0:文本（复制、删除）  1:图片（只有删除）
     */
    public void setMenuType(int type) {
        // Any type other than 0 hides the copy item, not only 1. A GONE view takes no weight
        // share, so delete then fills the whole popup.
        copyView.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
    }

    private TextView createItem(Context context, int id, String text, View.OnClickListener listener) {
        TextView item = new TextView(context);
        item.setId(id);
        item.setText(text);
        item.setTextColor(Color.WHITE);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        item.setGravity(Gravity.CENTER);
        int padding = ScreenUtils.dpToPx(10);
        // Only vertical padding is set here, because each item's width comes from the weight
        // below.
        item.setPadding(0, padding, 0, padding);
        // 各项平分弹窗宽度
        item.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        item.setOnClickListener(listener);
        return item;
    }
}
