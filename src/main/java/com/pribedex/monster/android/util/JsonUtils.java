/*
 * Wraps one shared Gson instance that serializes objects and parses JSON into a single object or
 * into an ArrayList of one class.
 */
package com.pribedex.monster.android.util;

import android.annotation.SuppressLint;

import java.lang.reflect.Modifier;
import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class JsonUtils {
	
	private static com.google.gson.Gson gson = null;
    
    static {
	    if (gson == null) {
	        gson = new com.google.gson.Gson();
	    }
	}
    
    public static String toJson(Object obj) {
    	if(gson != null){
    		return gson.toJson(obj);
    	}
        return null;
    }
    
    /**
	 * 转换成列表
	 */
	public static <T> ArrayList<T> parseList(String json, Class<T> cls) {
		ArrayList<T> mList = new ArrayList<T>();
		// Empty input returns null rather than an empty list, while [] gives an empty list.
		if(StringUtils.isEmpty(json))
		{
			return null;
		}
		
		try {
			for (com.google.gson.JsonElement element : new com.google.gson.JsonParser().parse(json).getAsJsonArray()) {
				mList.add(gson.fromJson(element, cls));
			}
		} catch (com.google.gson.JsonParseException | IllegalStateException e) {
			// Input that is not a JSON list of cls yields null as well.
			return null;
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
			// Replaces the shared instance, so after the first call toJson and parseList also use
			// this configuration, which skips static, transient and volatile fields.
			gson = new com.google.gson.GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, Modifier.VOLATILE).create();
			if (gson != null) {
				// Malformed JSON is not caught here, so Gson's syntax exception reaches the
				// caller.
				model = gson.fromJson(json, cls);
			}
		}
		return model;
	}

}
