/*
 * Reads and writes string and boolean values in the app's default SharedPreferences. Missing keys
 * read as "" or false.
 */
package com.nj.wellsign.young.wellsignsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences工具类
 * 
 *
 */
public class PreferenceUtil {
	/**
	 * 获取string
	 * 
	 * @param c
	 * @param key
	 * @return (defaultValue为"")
	 */
	public static String getString(Context c, String key) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		return sp.getString(key, "");
	}

	/**
	 * 写入string
	 * 
	 * @param c
	 * @param key
	 * @param value
	 */
	public static void putString(Context c, String key, String value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread. Its boolean success result is
		// ignored.
		editor.commit();
	}
	public static void putBoolean(Context c, String key, boolean value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	public static boolean getBoolean(Context c, String key) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);

		 // A missing key reads as false, so an absent key and a stored false look the same.
		 return  sp.getBoolean(key, false);
	}

}
