/*
 * Lazily created singleton that stores app settings, currently the first-launch flag, in the
 * welife_settings preferences file of the App instance.
 */
package com.dalvadex.welife.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvadex.welife.application.App;

/**
 * 应用设置（是否第一次启动等）
 */
public class DaoSharedPreferences {
	private static final String PREFS_NAME = "welife_settings";
	private static final String KEY_FIRST_LOGIN = "isFirstLogin";

	private static DaoSharedPreferences instance;

	private DaoSharedPreferences() {
	}

	/**
	 * synchronized so that two threads cannot create two instances.
	 */
	public static synchronized DaoSharedPreferences getInstance() {
		if (instance == null) {
			instance = new DaoSharedPreferences();
		}
		return instance;
	}

	private SharedPreferences getPreferences() {
		// The preferences are fetched on every call, so App.getInstance() must be available
		// whenever a method runs.
		return App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 是否第一次启动（引导页未看过） */
	public boolean isFirstLogin() {
		// Returns true until setFirstLogin has stored a value.
		return getPreferences().getBoolean(KEY_FIRST_LOGIN, true);
	}

	/** 引导页看过后设为false */
	public void setFirstLogin(boolean firstLogin) {
		getPreferences().edit().putBoolean(KEY_FIRST_LOGIN, firstLogin).commit();
	}
}
