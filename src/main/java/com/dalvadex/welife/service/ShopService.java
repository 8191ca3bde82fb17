/*
 * Loads one merchant's details and adds or removes it as a favourite. queryShopDetail sends the
 * app's stored coordinates and, when a member is logged in, that member's token. It then splits
 * the reply's "data" into the Shop plus lists of goods, nearby shops, banners and optional album
 * photos. The collect and cancel calls need a logged-in member and leave parsing to baseMethod.
 */
package com.dalvadex.welife.service;

import com.dalvadex.welife.application.App;
import com.dalvadex.welife.common.Config;
import com.dalvadex.welife.model.Banner;
import com.dalvadex.welife.model.Goods;
import com.dalvadex.welife.model.Shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopService extends BaseService {
	private final static String SHOP_DETAIL_URL = Config
			.getUrl("merchant/info");
	private final static String SHOP_COLLECT_URL = Config
			.getUrl("collect/add");

	private final static String SHOP_CANCEL_COLLECT_URL = Config
			.getUrl("collect/cancle");

	/**
	 * 门店详情
	 */
	public Map<String, Object> queryShopDetail(long id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("longitude", App.getInstance().lng);
		params.put("latitude", App.getInstance().lat);
		// The token is added only when a member is logged in; the request is sent either way.
		if (App.getInstance().getMember() != null) {
			params.put("access_token", App.getInstance().getMember().getAccess_token());
		}

		String json = getServiceData(SHOP_DETAIL_URL, params, METHOD_GET);

		// A status other than 1 returns early with only "errCode" in the map.
		Map<String, Object> map = new HashMap<>();
		try {
			JSONObject object = new JSONObject(json);
			map.put("errCode", object.getInt("status"));
			if (object.getInt("status") != 1) {
				return map;
			}
			Shop shop = json2Object(object.getString("data"), Shop.class);
			map.put("shop", shop);
			// data is parsed twice: json2Object fills the Shop's own fields, and this JSONObject
			// supplies the nested arrays. The "near" array ends up under "commend".
			JSONObject data = new JSONObject(object.getString("data"));
			JSONArray goodArray = new JSONArray(data.getString("goods"));
			List<Goods> goods = new ArrayList<>();
			for (int i = 0; i < goodArray.length(); i++) {
				Goods good = json2Object(goodArray.getJSONObject(i).toString(), Goods.class);
				goods.add(good);
			}
			map.put("goods", goods);
			JSONArray commendArray = new JSONArray(data.getString("near"));
			List<Shop> shops = new ArrayList<>();
			for (int i = 0; i < commendArray.length(); i++) {
				Shop s = json2Object(commendArray.getJSONObject(i).toString(), Shop.class);
				shops.add(s);
			}
			map.put("commend", shops);
			JSONArray bannersArray = new JSONArray(data.getString("banner"));
			List<Banner> banners = new ArrayList<>();
			for (int i = 0; i < bannersArray.length(); i++) {
				Banner banner = json2Object(bannersArray.getJSONObject(i).toString(), Banner.class);
				banners.add(banner);
			}
			map.put("banners", banners);

			// album may be null. When it is present, its all, environ and surround arrays become
			// trimmed string lists under the same keys, and a missing array raises the error
			// caught below.
			if (!data.isNull("album")) {
				JSONObject album = new JSONObject(data.getString("album"));
				JSONArray albumAllArray = new JSONArray(album.getString("all"));
				List<String> alls = new ArrayList<>();
				for (int i = 0; i < albumAllArray.length(); i++) {
					alls.add(albumAllArray.getString(i).trim());
				}
				map.put("all", alls);
				JSONArray environArray = new JSONArray(album.getString("environ"));
				List<String> environs = new ArrayList<>();
				for (int i = 0; i < environArray.length(); i++) {
					environs.add(environArray.getString(i).trim());
				}
				map.put("environ", environs);
				JSONArray surroundArray = new JSONArray(album.getString("surround"));
				List<String> surrounds = new ArrayList<>();
				for (int i = 0; i < surroundArray.length(); i++) {
					surrounds.add(surroundArray.getString(i).trim());
				}
				map.put("surround", surrounds);
			}

		} catch (JSONException e) {
			// The 9 replaces the server status, and lists put before the failure stay in the map;
			// for example, a missing "banner" keeps "shop", "goods" and "commend" but leaves out
			// "banners".
			map.put("errCode", 9);
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 收藏
	 */
	public Map<String, Object> doCollect(long id) {
		Map<String, Object> params = new HashMap<String, Object>();
		// getMember() is dereferenced without a check, so this and doCancelCollect must only be
		// called while a member is logged in.
		params.put("access_token", App.getInstance().getMember().getAccess_token());
		params.put("merchant_id", id);

		return baseMethod(params, SHOP_COLLECT_URL);
	}

	/**
	 * 取消收藏
	 */
	public Map<String, Object> doCancelCollect(long id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", App.getInstance().getMember().getAccess_token());
		params.put("merchant_id", id);

		return baseMethod(params, SHOP_CANCEL_COLLECT_URL);
	}
}
