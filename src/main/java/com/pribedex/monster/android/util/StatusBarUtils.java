/*
 * Gives the status bar a white background with dark icons, trying two vendor-specific reflection
 * hooks before the standard API. setStatusBarLightMode calls setMiuiStatusBarDarkMode first and
 * setMeizuStatusBarDarkIcon second. Each returns true only if its reflective calls succeed, so its
 * result also detects which system the device runs, and the first success decides which branch
 * sets the bar color.
 */
package com.pribedex.monster.android.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

	/**
	 * 状态栏黑色文字、图标
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void setStatusBarLightMode(Activity activity) {
		// Below KitKat nothing is changed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (setMiuiStatusBarDarkMode(activity.getWindow(), true)) {// 小米的
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					activity.getWindow().setStatusBarColor(Color.WHITE);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// Before Lollipop the bar color cannot be set directly, so the bar is made
					// translucent and SystemBarTintManager draws white behind it.
					activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(activity);
					tintManager.setStatusBarTintEnabled(true);
					tintManager.setStatusBarTintResource(android.R.color.white);
				}
			} else if (setMeizuStatusBarDarkIcon(activity.getWindow(), true)) {// 魅族的
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					activity.getWindow().setStatusBarColor(Color.WHITE);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(activity);
					tintManager.setStatusBarTintEnabled(true);
					tintManager.setStatusBarTintResource(android.R.color.white);
				}
			} else {  // 原生Android
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					activity.getWindow().setStatusBarColor(Color.WHITE);
					// Replaces the whole system UI visibility mask with the light-status-bar flag,
					// clearing any other visibility flags set earlier on the decor view.
					activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					activity.getWindow().setStatusBarColor(Color.BLACK); // M以下无法改变状态栏文字颜色，换成黑色
				}
			}
		}
	}

	/**
	 * 设置Flyme OS状态栏深色浅色切换以及 魅族特定的文字风格. 可以用来判断是否为Flyme用户
	 *
	 * @param window     需要设置的窗口
	 * @param dark       是否把状态栏文字及图标颜色设置为深色
	 * @return boolean 成功执行返回true
	 */
	public static boolean setMeizuStatusBarDarkIcon(Window window, boolean dark) {
		// Sets or clears a bit in a LayoutParams field found by reflection. On systems without
		// these fields, getDeclaredField throws, the exception is swallowed and false is returned.
		boolean result = false;
		if (window != null) {
			try {
				WindowManager.LayoutParams lp = window.getAttributes();
				Field darkFlag = WindowManager.LayoutParams.class
						.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
				Field meizuFlags = WindowManager.LayoutParams.class
						.getDeclaredField("meizuFlags");
				darkFlag.setAccessible(true);
				meizuFlags.setAccessible(true);
				// The flag constant is static, hence the null receiver; the flags word that gets
				// changed belongs to this window's params.
				int bit = darkFlag.getInt(null);
				int value = meizuFlags.getInt(lp);
				if (dark) {
					value |= bit;
				} else {
					value &= ~bit;
				}
				meizuFlags.setInt(lp, value);
				// The changed params take effect only once they are handed back to the window.
				window.setAttributes(lp);
				result = true;
			} catch (Exception e) {

			}
		}
		return result;
	}

	/**
	 * @param dark     状态栏字体是否为深色
	 * @return boolean  成功执行返回true
	 */
	public static boolean setMiuiStatusBarDarkMode(Window window, boolean dark) {
		// Looks up a vendor LayoutParams class and the window's setExtraFlags method by
		// reflection; a missing class, field or method is swallowed and gives false.
		boolean result = false;
		if (window != null) {
			Class clazz = window.getClass();
			try {
				@SuppressWarnings("rawtypes")
				Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
				// The field is static, so the object passed to getInt is ignored.
				int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
				Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
				if (dark) {
					extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
				} else {
					extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
				}
				result = true;
			} catch (Exception e) {

			}
		}
		return result;
	}
}
