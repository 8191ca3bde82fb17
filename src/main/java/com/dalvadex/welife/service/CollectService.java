/*
 * Fetches one page of the member's saved shops and reports the outcome in a map. The request
 * carries the stored access token, the page, a page size of 10 and the current coordinates from
 * App; the reply's status becomes errCode, with either the shop list or the server's message
 * added.
 */
package com.dalvadex.welife.service;

import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.welife.application.App;
import com.dalvadex.welife.common.Config;
import com.dalvadex.welife.model.Collect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class CollectService extends BaseService {
	private final static String TAG = CollectService.class.getSimpleName();
	private final static String COLLECT_URI = Config.getUrl("collect/lists");

	// 收藏的门店
	// return errCode, shops
	public Map<String, Object> queryCollect(int page) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", App.getInstance().getMember().getAccess_token());
		params.put("page", page);
		params.put("count", 10);
		params.put("longitude", App.getInstance().lng);
		params.put("latitude", App.getInstance().lat);

		String json = getServiceData(COLLECT_URI, params);
		// If the response is empty, the map from initResult is returned with no key added here.
		Map<String, Object> map = initResult();

		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				int errCode = obj.getInt("status");
				map.put("errCode", errCode);

				if (errCode == 1) {
					ArrayList<Collect> shops = new ArrayList<Collect>();
					JSONObject data = new JSONObject(obj.getString("data"));
					JSONArray arr = new JSONArray(data.getString("shops"));
					for (int i = 0; i < arr.length(); i++) {
						Collect collect = json2Object(arr.getJSONObject(i).toString(), Collect.class);
						shops.add(collect);
					}
					// Added only after the whole array parses; if any entry fails, errCode is
					// overwritten with 9 and no shops key is set.
					map.put("shops", shops);
				} else {
					map.put("errMsg", obj.getString("info"));
				}
			} catch (Exception e) {
				// 错误码9，表示JSON解析异常
				map.put("errCode", 9);
				Log.e(TAG, "queryCollect --> " + e.toString());
			}
		}
		return map;
	}
}
