/*
 * Fetches the home screen's merchant list and banner list and performs the member sign-in, each
 * returning a result map. The two list queries send their parameters through getServiceData with
 * METHOD_GET and copy status into errCode. They return early when it is not 1 and otherwise map
 * each element of data onto a model through json2Object. Sign-in posts the given member's access
 * token and returns only errCode and info. An empty response returns initResult(), and a
 * JSONException sets errCode 9.
 */
package com.dalvadex.welife.service;

import android.text.TextUtils;

import com.dalvadex.welife.common.Config;
import com.dalvadex.welife.model.Banner;
import com.dalvadex.welife.model.Member;
import com.dalvadex.welife.model.Shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页相关服务查询
 * 
 */
public class HomeService extends BaseService {

    // 首页商家列表
    private static final String HOME_SHOP_URL = Config.getUrl("merchant/commendindex/");
    
    // 签到
    private static final String HOME_SIGN = Config.getUrl("member/signin/");
    
    // 广告
    private static final String BANNER_LIST = Config.getUrl("banner/index/");

    /**
     * 查询首页商家列表
     * 
     * @param page
     * @param count
     * @param longitude
     * @param latitude
     * @return Map
     */
    public Map<String, Object> queryHomeList(int page, int count, double longitude, double latitude) {

        // 组装请求参数
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("page", page);
        param.put("count", count);
        param.put("longitude", longitude);
        param.put("latitude", latitude);
        // Page, count and coordinates are passed through as given; no range check is made here.
        String json = this.getServiceData(HOME_SHOP_URL, param, METHOD_GET);

        Map<String, Object> map = new HashMap<String, Object>();

        if (TextUtils.isEmpty(json)) {
            return this.initResult();
        }

        try {
            JSONObject obj = new JSONObject(json);

            // 获取错误码
            map.put("errCode", obj.getInt("status"));
            // On any status other than 1 the map carries only errCode, so callers must not expect
            // a shops key.
            if (obj.getInt("status") != 1) {
                return map;
            }
            // 解析Shop对象
            JSONArray arr = new JSONArray(obj.getString("data"));
            List<Shop> shops = new ArrayList<Shop>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject shopObj = arr.getJSONObject(i);               
                Shop shop = this.json2Object(shopObj.toString(), Shop.class);
                // 将Shop对象放进集合中
                shops.add(shop);
            }
            // 将Shop集合放进返回结果中
            map.put("shops", shops);

        } catch (JSONException e) {
            // 错误码9，表示JSON解析异常
            map.put("errCode", 9);
            e.printStackTrace();
        }
        return map;
    }
    
    /**
     * 查询广告列表
     * 
     * @return Map 首页广告
     */
    public Map<String, Object> queryBannerList() {

        // 组装请求参数
        Map<String, Object> param = new HashMap<String, Object>();

        // The banner query sends an empty parameter map, so its result depends on no caller input.
        String json = this.getServiceData(BANNER_LIST, param, METHOD_GET);

        Map<String, Object> map = new HashMap<String, Object>();

        if (TextUtils.isEmpty(json)) {
            return this.initResult();
        }

        try {
            JSONObject obj = new JSONObject(json);

            // 获取错误码
            map.put("errCode", obj.getInt("status"));
            if (obj.getInt("status") != 1) {
                return map;
            }
            // 解析Banner对象
            JSONArray arr = new JSONArray(obj.getString("data"));
            List<Banner> banners = new ArrayList<Banner>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject bannerObj = arr.getJSONObject(i);                
                Banner banner = this.json2Object(bannerObj.toString(), Banner.class);               
                // 将Banner对象放进集合中
                banners.add(banner);
            }
            // 将Banner集合放进返回结果中
            map.put("banners", banners);

        } catch (JSONException e) {
            // 错误码9，表示JSON解析异常
            map.put("errCode", 9);
            e.printStackTrace();
        }
        return map;
    }
    
    /**
     * 签到
     * 
     * @param member
     * @return
     */
    public Map<String, Object> doSign(Member member) {

        // 组装请求参数
        Map<String, Object> params = new HashMap<String, Object>();
        // The token comes from the member argument, not from App's current member; a null member
        // throws NullPointerException here.
        params.put("access_token", member.getAccess_token());
        String json = this.getDataByPost(HOME_SIGN, params);

        Map<String, Object> map = new HashMap<String, Object>();

        if (TextUtils.isEmpty(json)) {
            return this.initResult();
        }

        try {
            JSONObject obj = new JSONObject(json);
            // 获取错误码
            int errCode = obj.getInt("status");
            // info is read before either key is put, so a response without info returns a map
            // holding only errCode 9.
            String info = obj.getString("info");
            map.put("info", info);
            map.put("errCode", errCode);          

        } catch (JSONException e) {
            map.put("errCode", 9);
            e.printStackTrace();
        }
        return map;

    }
    
}
