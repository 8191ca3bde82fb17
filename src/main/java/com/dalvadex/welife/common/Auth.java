/*
 * Keeps the logged-in member in a private SharedPreferences file. The access token sits under its
 * own key, and the whole Member object is Java-serialized and Base64-encoded under another.
 * saveOAuth writes both keys and modifyMember writes only the object. readAuth rebuilds the member
 * and puts the stored token back into it, and clearAuth empties the file.
 */
package com.dalvadex.welife.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.dalvadex.welife.model.Member;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 登录信息：保存当前登录的会员
 */
public class Auth {
	private static final String TAG = Auth.class.getSimpleName();
	private static final String PREFS_NAME = "auth";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_MEMBER = "member";

	private SharedPreferences preferences;

	public Auth(Context context) {
		// The application context is used so this object does not keep an activity alive.
		preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 保存登录（令牌和会员） */
	public void saveOAuth(Member member) {
		// commit writes synchronously; its boolean result is ignored.
		preferences.edit().putString(KEY_TOKEN, member.getAccess_token())
				.putString(KEY_MEMBER, serialize(member)).commit();
	}

	/** 读取登录的会员，未登录返回null */
	public Member readAuth() {
		String data = preferences.getString(KEY_MEMBER, null);
		if (data == null) {
			return null;
		}
		Member member = deserialize(data);
		if (member != null) {
			// The separately stored token replaces whatever token the serialized copy holds, so
			// modifyMember cannot change the token.
			member.setAccess_token(preferences.getString(KEY_TOKEN, null));
		}
		return member;
	}

	/** 修改会员资料（令牌不变） */
	public void modifyMember(Member member) {
		preferences.edit().putString(KEY_MEMBER, serialize(member)).commit();
	}

	/** 退出登录 */
	public void clearAuth() {
		preferences.edit().clear().commit();
	}

	/**
	 * Returns null on failure, e.g. when Member or anything it references is not serializable;
	 * putString with a null value removes the key, so the login then reads as absent.
	 */
	private String serialize(Member member) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(member);
			oos.close();
			return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}

	private Member deserialize(String data) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)));
			Member member = (Member) ois.readObject();
			ois.close();
			return member;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			// A stored value that no longer deserializes yields null, so readAuth reports no login
			// even though data is stored.
			return null;
		}
	}
}
