/*
 * Builds the merchant category list. A made-up "all categories" entry comes first, followed by
 * each server category with its list of subcategories.
 */
package com.dalvadex.welife.service;

import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.welife.common.Config;
import com.dalvadex.welife.model.ShopClass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopClassService extends BaseService {
	private final static String TAG = BaseService.class.getSimpleName();
	private final static String CLASS_URI = Config
			.getUrl("merchant/categorylist");

	// 门店分类
	// return [{},{}]
	public List<ShopClass> queryClass() {
		List<ShopClass> classes = new ArrayList<ShopClass>();
		// The id-0 entry is always added first, so even a failed request returns a one-element
		// list.
		classes.add(new ShopClass(0L, "全部分类"));

		String json = getServiceData(CLASS_URI);

		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				if (obj.getInt("status") == 1) {
					JSONArray classArray = new JSONArray(obj.getString("data"));
					for (int i = 0; i < classArray.length(); i++) {
						ShopClass cls = json2Object(classArray.getJSONObject(i)
								.toString(), ShopClass.class);
						if (cls != null) {
							// Each subcategory list starts with an entry copying the parent's id
							// and name. A parent with two children therefore yields three entries,
							// the first carrying the parent's own id.
							List<ShopClass.ShopSubClass> subClasses = new ArrayList<ShopClass.ShopSubClass>();
							subClasses.add(new ShopClass.ShopSubClass(cls.getId(), cls
									.getCategory_name()));

							// getChild() is itself a JSON array string and is parsed again here. A
							// parse error ends the whole loop, keeping the categories already
							// added.
							JSONArray subArray = new JSONArray(cls.getChild());

							for (int j = 0; j < subArray.length(); j++) {
								ShopClass.ShopSubClass sub = json2Object(
										subArray.getJSONObject(j).toString(),
										ShopClass.ShopSubClass.class);
								subClasses.add(sub);
							}

							cls.setSubClasses(subClasses);
							classes.add(cls);
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
		}

		return classes;
	}
}
