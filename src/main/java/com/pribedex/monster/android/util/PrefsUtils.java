/*
 * Reads and writes values in one private SharedPreferences file named by prefsName. It uses a
 * passed Context, or the application context for the user id and the session. Writes use commit,
 * so they finish synchronously and return whether the values reached storage.
 */
package com.pribedex.monster.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribedex.monster.android.MyApplication;

public class PrefsUtils {
	
	/**
	 * 0 means no user id is stored; a non-int value stored under userId would make getInt throw
	 * ClassCastException.
	 */
	public static int getUserId(){
		return getInt(MyApplication.getAppContext(),"userId", 0);
	}
	
	/**
	 * This field is public and mutable: changing it sends every later read and write to another
	 * file, and earlier values stay in the old one.
	 */
	public static String prefsName = "komi";
	
	/**
	 * Returns null when the key is absent, unlike getSession, which falls back to an empty string.
	 */
	public static String getString(Context context, String key){
		return getStringWithDefault(context,key,null);
	}
	
	public static boolean putString(Context context, String key, String value){
		SharedPreferences prefs = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		return editor.commit();
	}
	
	public static boolean putBoolean(Context context, String key, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}
	
	public static boolean putInt(Context context, String key, int value){
		SharedPreferences prefs = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		return editor.commit();
	}
	
	public static int getInt(Context context, String key, int defValue) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE); 
		return prefs.getInt(key, defValue);
	}
	
	public static String getSession(){
		return getStringWithDefault(MyApplication.getAppContext(), "session", "");
	}
	
	public static String getStringWithDefault(Context context, String key, String defValue){
		SharedPreferences prefs = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE); 
		return prefs.getString(key, defValue);
	}
	
	public static void remove(Context context, String key){
		SharedPreferences prefs = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE); 
    	SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.remove(key);
		// The commit result is discarded, so a failed removal goes unreported.
		prefsEditor.commit();
	}
	
	public static boolean getBoolean(Context context, String key,boolean defValue) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE); 
		return prefs.getBoolean(key, defValue);
	}
}
