/*
 * Reads the screen width and converts dp to pixels using the application context's display
 * metrics.
 */
package com.pribedex.monster.android.util;

import com.pribedex.monster.android.MyApplication;

public class ScreenUtils {
	
	// 屏幕宽度获取
	public static int getScreenWidth() {
		return MyApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
	}
	
	public static int dpToPx(float dpValue) {
		final float scale = MyApplication.getAppContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 5 dp at density 2.75 is 13.75, which
		// becomes 14.
		return (int) (dpValue * scale + 0.5f);
	}
	
}
