package com.pribedex.monster.android.util;

import android.annotation.SuppressLint;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class JsonUtils {
	
	private static com.c.a.f gson = null;
    
    static {
	    if (gson == null) {
	        gson = new com.c.a.f();
	    }
	}
    
    public static String toJson(Object obj) {
    	if(gson != null){
    		return gson.a(obj);
    	}
        return null;
    }
    
    /**
	 * 转换成列表
	 */
	public static <T> ArrayList<T> parseList(String json, Class<T> cls) {
		ArrayList<T> mList = new ArrayList<T>();
		// Empty input yields null, not an empty list.
		if(StringUtils.isEmpty(json))
		{
			return null;
		}
		
		for (com.c.a.l element : new com.c.a.q().a(json).l()) {
			mList.add(gson.a(element, cls));
		}
		return mList;
	}
	
	/**
	 * 转换成对象实体
	 */
	public static Object fromJson(String json, Class<?> cls) {
		Object model = null;
		if(!StringUtils.isEmpty(json))
		{
			// This replaces the shared gson field on every call, so later toJson and parseList
			// calls use this instance.
			gson = new com.c.a.g().a(8, 128, 64).a();
			if (gson != null) {
				model = gson.a(json, cls);
			}
		}
		return model;
	}

}
