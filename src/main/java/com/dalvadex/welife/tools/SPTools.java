/*
 * Reads and writes single values in one private preferences file, choosing the typed editor or
 * getter from the runtime type of the value or of the default.
 */
package com.dalvadex.welife.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写
 */
public class SPTools {

	/** 保存的文件名 */
	public static final String FILE_NAME = "share_data";

	/** 保存数据，按值的类型选择保存方法 */
	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = getSP(context).edit();
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Any other type, such as Double or null, is saved as its string form, so a Double 1.5
			// becomes "1.5" and null becomes "null".
			editor.putString(key, String.valueOf(object));
		}
		// commit writes synchronously and its boolean result is ignored.
		editor.commit();
	}

	/** 读取数据，按默认值的类型选择读取方法 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = getSP(context);
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// A null default or an unsupported type returns null; a default whose type differs from
		// the stored value makes SharedPreferences throw ClassCastException, so a Double saved by
		// put must be read back with a String default.
		return null;
	}

	/** 删除某个键 */
	public static void remove(Context context, String key) {
		getSP(context).edit().remove(key).commit();
	}

	/** 是否有某个键 */
	public static boolean contains(Context context, String key) {
		return getSP(context).contains(key);
	}

	private static SharedPreferences getSP(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
}
