/*
 * Shows centered toasts that use a custom layout, with the text placed in its R.id.text view,
 * taken from either a string resource or a CharSequence.
 */
package com.pribedex.monster.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedex.monster.android.R;

public class ToastUtils {
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	
	private static Toast toast = null;
	private static final Object lock = new Object();
	
	/**
	 * Builds and shows a new Toast on each call, so toasts shown in quick succession queue up
	 * rather than replace each other; the returned Toast lets the caller cancel it. Creating a
	 * Toast needs a thread with a Looper, normally the main thread.
	 */
	public static Toast showToast(Context context, int resId, int duration) {
		Toast result = new Toast(context);

		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tv = inflate.inflate(R.layout.toast_layout_custom, null);
		TextView title = tv.findViewById(R.id.text);
		title.setText(resId);

		result.setGravity(Gravity.CENTER, 0, 0);
		result.setDuration(duration);
		result.setView(tv);
		result.show();
		
		return result;
	}
	
	/**
	 * Works like the resource overload but takes literal text.
	 */
	public static Toast showToast(Context context, CharSequence text, int duration) {
		Toast result = new Toast(context);

		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tv = inflate.inflate(R.layout.toast_layout_custom, null);
		TextView title = tv.findViewById(R.id.text);
		title.setText(text);

		result.setGravity(Gravity.CENTER, 0, 0);
		result.setDuration(duration);
		result.setView(tv);
		result.show();
		
		return result;
	}
}
