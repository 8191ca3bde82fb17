/*
 * Loads the city list and the regions of one city. queryCity fetches the raw response and hands it
 * to parseCities, which is public so that a cached response can be parsed the same way.
 */
package com.dalvadex.welife.service;

import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.welife.common.Config;
import com.dalvadex.welife.model.City;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 城市、地区
 */
public class CityService extends BaseService {
	private final static String TAG = CityService.class.getSimpleName();
	/** 城市列表 */
	public final static String CITY_URI = Config.getUrl("address/citylist");

	// 城市列表
	// return [{},{}]
	public List<City> queryCity() {
		String json = getServiceData(CITY_URI);
		return parseCities(json);
	}

	// 城市下的地区（区县）
	public List<City> queryRegion(long cityId) {
		List<City> regions = new AddressService().queryProvince(cityId);
		// Inserts a whole-city entry with id 0 at index 0, so the list from queryProvince must be
		// non-null and allow insertion.
		regions.add(0, new City(0L, "全城"));// 第一项：全城
		return regions;
	}

	// 城市列表的应答（缓存或服务器）
	public List<City> parseCities(String json) {
		// Returns an empty list, never null, when the text is empty, the status is not 1 or
		// parsing fails; cities parsed before a failure stay in the list.
		List<City> cities = new ArrayList<City>();
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				if (obj.getInt("status") == 1) {
					JSONArray arr = new JSONArray(obj.getString("data"));
					for (int i = 0; i < arr.length(); i++) {
						City city = json2Object(arr.getJSONObject(i).toString(), City.class);
						cities.add(city);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
		return cities;
	}
}
