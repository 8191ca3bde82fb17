/*
 * Calls the server's address endpoints for a member: listing, adding, editing, deleting, fetching
 * one and setting a default address, plus listing regions under a parent id. Each call builds a
 * parameter map, mostly beginning with the member's access_token, and hands it to getServiceData
 * or baseMethod from BaseService. The read calls parse a JSON reply whose status must equal 1
 * before its data field is converted with json2Object. Any other status, an empty reply or a parse
 * error gives an empty list or null, not an exception. The write calls return whatever map
 * baseMethod produces.
 */
package com.dalvadex.welife.service;

import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.welife.common.Config;
import com.dalvadex.welife.model.Address;
import com.dalvadex.welife.model.City;
import com.dalvadex.welife.model.Member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressService extends BaseService {
	private static final String TAG = AddressService.class.getSimpleName();
	/**
	 * Every endpoint URL is built once, at class load, through Config.getUrl.
	 */
	private static final String ADDRESS_URI = Config.getUrl("address/mylist"); // 收货地址列表
	private static final String ADD_ADDRESS_URI = Config.getUrl("address/add"); // Add address
	private static final String EDIT_ADDRESS_URI = Config.getUrl("address/edit");// Edit address
	private static final String DELETE_ADDRESS_URI = Config.getUrl("address/del");// Delete address
	public static final String REGION_URI = Config.getUrl("address/getregion"); // 获取地区
	public static final String GET_ONE_URI = Config.getUrl("address/info"); //获取一个Address
	public static final String SET_DEFAULT_URI = Config.getUrl("address/setdefault"); //设置为默认收货地址
	
	/** get address list of the member */
	public List<Address> queryAddress(Member member) {
		Map<String, Object> params = new HashMap<String, Object>();
		// member must not be null, since getAccess_token is called on it at once; the same holds
		// for every method that takes a member.
		params.put("access_token", member.getAccess_token());
		String json = getServiceData(ADDRESS_URI, params);
		// Validate
		List<Address> list = new ArrayList<Address>();
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				if (obj.getInt("status") == 1) {
					// data is read as a string and parsed again, so it must hold a JSON array;
					// each element is converted on its own by json2Object.
					JSONArray arr = new JSONArray(obj.getString("data"));
					for (int i = 0; i < arr.length(); i++) {
						Address address = json2Object(arr.getJSONObject(i).toString(), Address.class);
						list.add(address);
					}
				}
			} catch (Exception e) {
				// Failures are logged and the items parsed so far are kept: if converting the
				// third of five elements throws, the returned list holds the first two.
				Log.e(TAG, e.getLocalizedMessage());
			}
		}
		return list;
	}

	/** add address url */
	public Map<String, Object> addAddress(Member member, Address address) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", member.getAccess_token());
		params.put("consignee", address.getConsignee());
		params.put("province_id", address.getProvince_id());
		params.put("city_id", address.getCity_id());
		params.put("district_id", address.getDistrict_id());
		params.put("address", address.getAddress());
		params.put("mobile", address.getMobile());
		params.put("post_code", address.getPost_code());
	
		// Unlike editAddress, no id is sent; the reply map comes straight from baseMethod.
		return baseMethod(params, ADD_ADDRESS_URI);
	}
	
	/** Edit address url */
	public Map<String, Object> editAddress(Member member, Address address) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", member.getAccess_token());
		// The id picks the stored address to change; the remaining fields are the same ones
		// addAddress sends.
		params.put("id", address.getId());
		params.put("consignee", address.getConsignee());
		params.put("province_id", address.getProvince_id());
		params.put("city_id", address.getCity_id());
		params.put("district_id", address.getDistrict_id());
		params.put("address", address.getAddress());
		params.put("mobile", address.getMobile());
		params.put("post_code", address.getPost_code());
	
		return baseMethod(params, EDIT_ADDRESS_URI);
	}

	/** Delete addess url */
	public Map<String, Object> deleteAddress(Member member, long id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", member.getAccess_token());
		// Only the token and the address id are sent.
		params.put("id", id);
		
		return baseMethod(params, DELETE_ADDRESS_URI);
	}

	/**
	 * Lists the child regions of parentId as City objects; no access token is sent, so no member
	 * is needed.
	 */
	public List<City> queryProvince(long parentId) {
		List<City> regions = new ArrayList<City>();
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("parent_id", parentId);
		String json = getServiceData(REGION_URI, params);
		// Validate
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				if (obj.getInt("status") == 1) {
					JSONArray arr = new JSONArray(obj.getString("data"));
					for (int i = 0; i < arr.length(); i++) {
						City region = json2Object(arr.getJSONObject(i).toString(), City.class);
						regions.add(region);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
		}
		// The list is empty when the reply is empty, the status is not 1 or parsing fails before
		// the first element.
		return regions;
	}

	/** Set default address */
	public Map<String, Object> setDefault(Member member, long id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", member.getAccess_token());
		params.put("id", id);
		// Sends the same token and id pair as deleteAddress, but to the set-default endpoint.
		return baseMethod(params, SET_DEFAULT_URI);
	}

	public Address queryAddressById(Member member, long id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", member.getAccess_token());
		params.put("id", id);
		String json = getServiceData(GET_ONE_URI, params);
		// Validate
		Address address = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				if (obj.getInt("status") == 1) {
					// Here data holds a single object, not an array.
					address = json2Object(obj.getString("data"), Address.class);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
		}
		// Still null after an empty reply, a status other than 1 or a parse failure, so callers
		// must check for null.
		return address;
	}
	
	
}
