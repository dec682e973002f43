/*
 * Static wrapper over Android SharedPreferences in which every accessor takes a preferences file
 * name plus a key, opens that file once in private mode, caches the handle and reads or writes one
 * typed value. Setters go through commit, so each call blocks until the value is saved. Objects
 * and lists are stored as fastjson strings, and their readers fall back to null or an empty list
 * instead of throwing. init must be given a Context before any other method is called.
 */
package com.syrovia.sdk.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SharedPreferencesUtils {
	
	/**
	 * Set only by init; chooseSharePre dereferences it on the first use of each file name, so any
	 * accessor called before init throws a NullPointerException.
	 */
	private static Context context;
	
	/**
	 * Opened preference files keyed by file name; entries are never removed, so each distinct name
	 * is opened once for the life of this class.
	 */
	private static Map<String, SharedPreferences> sharePreMapper = new ConcurrentHashMap<String, SharedPreferences>();
	
	public static void init(Context context) {
		SharedPreferencesUtils.context = context;
	}
	
	/**
	 * Must run before the sharePreMapper.get in every accessor, which relies on the entry
	 * existing. The check and the put are separate steps, so two threads opening the same name at
	 * once can both store a handle, and the later one replaces the earlier.
	 */
	private static void chooseSharePre(String sharePreName){
		if(sharePreMapper.get(sharePreName) == null){
			SharedPreferences share_pre = context.getSharedPreferences(sharePreName, Context.MODE_PRIVATE);
			sharePreMapper.put(sharePreName, share_pre);
		}
	}
	
	/**
	 * A missing key reads as 0; when a stored 0 matters, pass a distinct defValue to the overload
	 * below.
	 */
	public static int getInt(String sharePreName, String key){
		chooseSharePre(sharePreName);
		return sharePreMapper.get(sharePreName).getInt(key, 0);
	}
	
	public static int getInt(String sharePreName, String key, int defValue){
		chooseSharePre(sharePreName);
		return sharePreMapper.get(sharePreName).getInt(key, defValue);
	}
	
	public static void setInt(String sharePreName, String key, int value) {
		chooseSharePre(sharePreName);
		// commit writes synchronously and returns a success flag, which is discarded here.
		sharePreMapper.get(sharePreName).edit().putInt(key, value).commit();
	}
	
	public static void delete(String sharePreName, String key){
		chooseSharePre(sharePreName);
		sharePreMapper.get(sharePreName).edit().remove(key).commit();
	}
	
	public static long getLong(String sharePreName, String key){
		chooseSharePre(sharePreName);
		return sharePreMapper.get(sharePreName).getLong(key, 0);
	}
	
	public static long getLong(String sharePreName, String key, long defValue){
		chooseSharePre(sharePreName);
		return sharePreMapper.get(sharePreName).getLong(key, defValue);
	}
	
	public static void setLong(String sharePreName, String key, long value) {
		chooseSharePre(sharePreName);
		sharePreMapper.get(sharePreName).edit().putLong(key, value).commit();
	}
	
	public static String getStr(String sharePreName, String key){
		chooseSharePre(sharePreName);
		// Returns null for an absent key, and getObject and getObjects hand that null to the JSON
		// parser.
		return sharePreMapper.get(sharePreName).getString(key, null);
	}
	
	public static String getStr(String sharePreName, String key, String defValue){
		chooseSharePre(sharePreName);
		return sharePreMapper.get(sharePreName).getString(key, defValue);
	}
	
	public static void setStr(String sharePreName, String key, String value) {
		chooseSharePre(sharePreName);
		sharePreMapper.get(sharePreName).edit().putString(key, value).commit();
	}
	
	/**
	 * String sets need API level 11; the annotation only quiets lint and adds no runtime check.
	 */
	@TargetApi(11)
	public static Set<String> getStrSet(String sharePreName, String key){
		chooseSharePre(sharePreName);
		return sharePreMapper.get(sharePreName).getStringSet(key, null);
	}
	
	@TargetApi(11)
	public static Set<String> getStrSet(String sharePreName, String key, Set<String> defValue){
		chooseSharePre(sharePreName);
		return sharePreMapper.get(sharePreName).getStringSet(key, defValue);
	}
	
	@TargetApi(11)
	public static void setStrSet(String sharePreName, String key, Set<String> value) {
		chooseSharePre(sharePreName);
		sharePreMapper.get(sharePreName).edit().putStringSet(key, value).commit();
	}
	
	public static boolean getBoolean(String sharePreName, String key){
		chooseSharePre(sharePreName);
		return sharePreMapper.get(sharePreName).getBoolean(key, false);
	}
	
	public static boolean getBoolean(String sharePreName, String key, boolean defValue){
		chooseSharePre(sharePreName);
		return sharePreMapper.get(sharePreName).getBoolean(key, defValue);
	}
	
	public static void setBoolean(String sharePreName, String key, boolean value) {
		chooseSharePre(sharePreName);
		sharePreMapper.get(sharePreName).edit().putBoolean(key, value).commit();
	}
	
	public static float getFloat(String sharePreName, String key){
		chooseSharePre(sharePreName);
		return sharePreMapper.get(sharePreName).getFloat(key, 0.0f);
	}
	
	public static float getFloat(String sharePreName, String key, float defValue){
		chooseSharePre(sharePreName);
		return sharePreMapper.get(sharePreName).getFloat(key, defValue);
	}
	
	public static void setFloat(String sharePreName, String key, float value) {
		chooseSharePre(sharePreName);
		sharePreMapper.get(sharePreName).edit().putFloat(key, value).commit();
	}
	
	public static Map<String, ?> getAll(String sharePreName){
		chooseSharePre(sharePreName);
		return sharePreMapper.get(sharePreName).getAll();
	}
	
	public static<T> T getObject(String sharePreName, String key, Class<T> clazz){
		T result = null;
		try {
			// Any exception, including a parse failure on text of the wrong shape, is swallowed,
			// so null means the key is absent or unreadable.
			result = JSONObject.parseObject(getStr(sharePreName, key), clazz);
		} catch(Exception e) {}
		return result;
	}
	
	public static void setObject(String sharePreName, String key, Object value) {
		setStr(sharePreName, key, JSONObject.toJSONString(value));
	}
	
	/**
	 * Never returns null: a missing key, a null parse result or a parse exception all give a new
	 * empty list.
	 */
	public static<T> List<T> getObjects(String sharePreName, String key, Class<T> clazz){
		List<T> result = null;
		try {
			result = JSONObject.parseArray(getStr(sharePreName, key), clazz);
			if(result == null) {
				result = new ArrayList<T>();
			}
		} catch(Exception e) {
			result = new ArrayList<T>();
		}
		return result;
	}
	
	/**
	 * Stored as one JSON array string, the form getObjects parses back with the element class it
	 * is given.
	 */
	public static void setObjects(String sharePreName, String key, List<?> value) {
		setStr(sharePreName, key, JSONObject.toJSONString(value));
	}
}
