/*
 * Queries the merchant list endpoint in two ways: once with category, region and sort filters, and
 * once as a keyword search. Both methods send paging, keyword and coordinates. A status-1 reply's
 * "data" array becomes Shop objects stored under "shops", with the raw status stored under
 * "errCode".
 */
package com.dalvadex.welife.service;

import android.text.TextUtils;

import com.dalvadex.welife.common.Config;
import com.dalvadex.welife.model.Shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：附近，搜索，筛选
 * 
 */
public class NearbyService extends BaseService {
	private final static String SHOP_NEARBY_LIST = Config
			.getUrl("merchant/lists");

	/**
	 * 附近门店列表
	 */
	public Map<String, Object> queryNearbyList(int page, String keyword,
											   long cate_id, long province_id, long city_id, long district_id,
											   int sort, double longitude, double latitude) {

		Map<String, Object> params = new HashMap<String, Object>();

		// Every filter value is sent as given, including zero ids; the page size is fixed at 10.
		params.put("page", page);
		params.put("count", 10);
		params.put("keyword", keyword);
		params.put("cate_id", cate_id);
		params.put("province_id", province_id);
		params.put("cityId", city_id);
		params.put("district_id", district_id);
		params.put("sort", sort);// 1 - 按距离，2按人气
		params.put("longitude", longitude);
		params.put("latitude", latitude);

		String json = getServiceData(SHOP_NEARBY_LIST, params);

		Map<String, Object> finalMap = new HashMap<String, Object>();
		// An empty reply returns the initResult map instead of finalMap and skips parsing.
		if (TextUtils.isEmpty(json)) {
			return initResult();
		}

		try {
			JSONObject obj = new JSONObject(json);
			JSONArray array;
			int errCode = obj.getInt("status");
			finalMap.put("errCode", errCode);
			List<Shop> shops = new ArrayList<>();
			// A non-success status still stores an empty "shops" list, so callers can read it
			// without a null check.
			if (errCode == 1) {
				array = new JSONArray(obj.getString("data"));
				for (int i = 0; i < array.length(); i++) {
					JSONObject shopObj = array.getJSONObject(i);
					Shop shop = json2Object(shopObj.toString(), Shop.class);
					shops.add(shop);
				}
			}
			finalMap.put("shops", shops);

		} catch (JSONException e) {
			// On a JSON error "errCode" becomes 9, replacing any server status already stored.
			// "shops" is absent if the error came before it was put.
			finalMap.put("errCode", 9);
			e.printStackTrace();
		}
		return finalMap;
	}

	/**
	 * Same endpoint, response handling and error code 9 as queryNearbyList, but the request
	 * carries only page, count, keyword and coordinates.
	 */
	public Map<String, Object> querySearchList(int page, String keyword,
											   long cate_id, long province_id, long city_id, long district_id,
											   int sort, double longitude, double latitude) {

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("page", page);
		params.put("count", 10);
		params.put("keyword", keyword);
		params.put("longitude", longitude);
		params.put("latitude", latitude);

		String json = getServiceData(SHOP_NEARBY_LIST, params);

		Map<String, Object> finalMap = new HashMap<String, Object>();
		if (TextUtils.isEmpty(json)) {
			return initResult();
		}

		try {
			JSONObject obj = new JSONObject(json);
			JSONArray array;
			int errCode = obj.getInt("status");
			finalMap.put("errCode", errCode);
			List<Shop> shops = new ArrayList<>();
			if (errCode == 1) {
				array = new JSONArray(obj.getString("data"));
				for (int i = 0; i < array.length(); i++) {
					JSONObject shopObj = array.getJSONObject(i);
					Shop shop = json2Object(shopObj.toString(), Shop.class);
					shops.add(shop);
				}
			}
			finalMap.put("shops", shops);

		} catch (JSONException e) {
			finalMap.put("errCode", 9);
			e.printStackTrace();
		}
		return finalMap;
	}

}
