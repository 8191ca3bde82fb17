/*
 * Fetches pages of coupons: the list for one type, the received log and the used log. Each query
 * sends an access token, the page and a page size of 10, then passes the response to
 * parseVouchers, so all three share its result rules.
 */
package com.dalvadex.welife.service;

import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.welife.application.App;
import com.dalvadex.welife.common.Config;
import com.dalvadex.welife.model.Member;
import com.dalvadex.welife.model.Voucher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的优惠券
 */
public class VoucherService extends BaseService {
	private final static String TAG = VoucherService.class.getSimpleName();
	private final static String VOUCHER_URI = Config.getUrl("coupon/lists");
	private final static String GET_LOG_URI = Config.getUrl("coupon/getlog");
	private final static String USE_LOG_URI = Config.getUrl("coupon/uselog");

	// 优惠券列表（type：通用券、专用券）
	// 失败返回null
	public List<Voucher> queryVouchers(Member member, int type, int page) {
		Map<String, Object> params = new HashMap<String, Object>();
		// This query takes the member as an argument; the two log queries read the member held by
		// App instead.
		params.put("access_token", member.getAccess_token());
		params.put("type", type);
		params.put("page", page);
		params.put("count", 10);

		String json = getServiceData(VOUCHER_URI, params);
		return parseVouchers(json);
	}

	// 领取记录
	public List<Voucher> queryGetlog(int page) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", App.getInstance().getMember().getAccess_token());
		params.put("page", page);
		params.put("count", 10);

		String json = getServiceData(GET_LOG_URI, params);
		return parseVouchers(json);
	}

	// 使用记录
	public List<Voucher> queryUselog(int page) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", App.getInstance().getMember().getAccess_token());
		params.put("page", page);
		params.put("count", 10);

		String json = getServiceData(USE_LOG_URI, params);
		return parseVouchers(json);
	}

	/**
	 * Returns null for an empty response, a status other than 1, or any exception, including one
	 * thrown partway through the array, so no partial list is returned; a valid empty data array
	 * yields an empty list, which callers can tell apart from null.
	 */
	private List<Voucher> parseVouchers(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.getInt("status") != 1) {
				return null;
			}
			List<Voucher> vouchers = new ArrayList<Voucher>();
			JSONArray arr = new JSONArray(obj.getString("data"));
			for (int i = 0; i < arr.length(); i++) {
				Voucher voucher = json2Object(arr.getJSONObject(i).toString(), Voucher.class);
				vouchers.add(voucher);
			}
			return vouchers;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}
}
