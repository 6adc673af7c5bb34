/*
 * Stores string settings in one private SharedPreferences file named by PREFS_PRIVATE. Every
 * constructor opens that same file, so a value written through one instance is read back by any
 * other.
 */
package com.meltaro.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;

public class Preferences {
	public static final String PREFS_PRIVATE = "Karrumari Amman Songs_PREFS_PRIVATE";
	private Activity activity = null;
	private Context context = null;
	
	private SharedPreferences prefsPrivate;
	public Preferences(Activity activity) {
		this.activity = activity;
		prefsPrivate = this.activity.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
	}
	public Preferences(Context context) {
		this.context = context;
		prefsPrivate = this.context.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
	}
	public Preferences(PreferenceActivity prefActivity) {
		this.activity = prefActivity;
		prefsPrivate = this.activity.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns defValue when the key is absent.
	 */
	public String getValue(String key, String defValue) {
		return prefsPrivate.getString(key, defValue);
	}
	
	public void putValue(String key, String value) {
		SharedPreferences.Editor editor = prefsPrivate.edit();
		editor.putString(key, value);
		// commit writes synchronously before returning; its success flag is discarded.
		editor.commit();
	}

}
