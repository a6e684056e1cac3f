/*
 * Wraps one SharedPreferences file, named by PREF_NAME and opened once when the class loads,
 * behind static getters and typed setters so callers need no Context. Every write method opens its
 * own editor and applies it, so each call is a separate asynchronous save. Callers wanting several
 * changes in one save use edit() and apply or commit that editor themselves.
 */
package com.pelvivex.minifisher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.pelvivex.minifisher.application.MyApplication;

import java.util.Map;
import java.util.Set;

public class PreferenceUtils {
	
	public static final String PREF_NAME = "preference";
	
	/**
	 * The file is opened in the static initializer, so MyApplication.context() must already return
	 * a Context when this class is first used.
	 */
	private static SharedPreferences preference = MyApplication.context().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	
	public static void clear(){
		preference.edit().clear().apply();
	}
	
	public static boolean contains(String key){
		return preference.contains(key);
	}
	
	public static Editor edit(){
		return preference.edit();
	}
	
	public static Map<String, ?> getAll() {
		return preference.getAll();
	}
	
	/**
	 * Reading a key with a getter of a different type than the one it was stored with throws
	 * ClassCastException.
	 */
	public static boolean getBoolean(String key, boolean defValue) {
		return preference.getBoolean(key, defValue);
	}
	
	public static float getFloat(String key, float defValue) {
		return preference.getFloat(key, defValue);
	}
	
	public static int getInt(String key, int defValue) {
		return preference.getInt(key, defValue);
	}
	
	public static long getLong(String key, long defValue) {
		return preference.getLong(key, defValue);
	}
	
	public static String getString(String key, String defValue) {
		return preference.getString(key, defValue);
	}
	
	public static Set<String> getStringSet(String key, Set<String> defValue){
		return preference.getStringSet(key, defValue);
	}
	
	public static void remove(String key) {
		preference.edit().remove(key).apply();
	}
	
	/**
	 * The overload is chosen by the static type of value, which fixes the stored type. For
	 * example, set("k", 1) stores an int, readable by getInt but not by getLong.
	 */
	public static void set(String key, float value) {
		preference.edit().putFloat(key, value).apply();
	}
	
	public static void set(String key, int value) {
		preference.edit().putInt(key, value).apply();
	}
	
	public static void set(String key, long value) {
		preference.edit().putLong(key, value).apply();
	}
	
	public static void set(String key, String value) {
		preference.edit().putString(key, value).apply();
	}
	
	public static void set(String key, Set<String> value){
		preference.edit().putStringSet(key, value).apply();
	}
	
	public static void set(String key, boolean value){
		preference.edit().putBoolean(key, value).apply();
	}
}
