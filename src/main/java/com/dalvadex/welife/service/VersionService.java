/*
 * Asks the server for the latest app version and returns it as a Version, or null when the
 * response is empty, its status is not 1, or parsing throws.
 */
package com.dalvadex.welife.service;

import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.welife.common.Config;
import com.dalvadex.welife.model.Version;

import org.json.JSONObject;

/**
 * 版本检测
 */
public class VersionService extends BaseService {
	private final static String TAG = VersionService.class.getSimpleName();
	private final static String VERSION_URI = Config.getUrl("version/index");

	// 服务器上的最新版本，失败返回null
	public Version getServiceVersion() {
		String json = getServiceData(VERSION_URI);
		Version version = null;

		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				if (obj.getInt("status") == 1) {
					// The whole data object is mapped onto Version by json2Object.
					version = json2Object(obj.getString("data"), Version.class);
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
		return version;
	}
}
