/*
 * Shows or hides the soft keyboard for an EditText and tests whether a touch falls outside a view.
 * hideKeyboard makes the field unfocusable, so showKeyboard is the call that restores focusability
 * before the keyboard can appear again.
 */
package com.pribedex.monster.android.util;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
	
	/**
	 * 隐藏软键盘
	 */
	public static void hideKeyboard(Activity activity, EditText commentEditText) {
		// 设置不可获取焦点,关闭软键盘
		commentEditText.setFocusable(false);
		// With both focus flags off, a tap on the field cannot focus it and bring the keyboard
		// back.
		commentEditText.setFocusableInTouchMode(false);
		commentEditText.requestFocus();

		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
	}
	
	/**
	 * Returns true unless the event lies strictly inside the view's window bounds, so a touch
	 * exactly on an edge counts as outside. event.getX and getY must already be window
	 * coordinates, as they are for an event handled at the window's root view.
	 */
	public static boolean isTouchOutside(View layout, MotionEvent event) {
		int[] myLocation = { 0, 0 };
		layout.getLocationInWindow(myLocation);
		int myX = myLocation[0];
		int myY = myLocation[1];
		int myHeight = layout.getHeight();
		int myWidth = layout.getWidth();
		myHeight += myY;
		myWidth += myX;
		if (event.getX() > myX && event.getX() < myWidth && event.getY() > myY
				&& event.getY() < myHeight) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * 展示输入窗口
	 */
	public static void showKeyboard(Activity activity, EditText commentEditText) {
		// 设置可以获取焦点
		commentEditText.setFocusable(true);
		commentEditText.setFocusableInTouchMode(true);
		// 请求获得焦点
		commentEditText.requestFocus();
		// 调用系统输入法
		InputMethodManager inputManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(commentEditText, InputMethodManager.SHOW_IMPLICIT);
	}

}
