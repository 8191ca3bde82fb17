/*
 * Wraps the server's coupon, consumption, payment, recharge and bank-card calls for the signed-in
 * member, and each call returns a result map rather than throwing. Every method follows the same
 * path: it builds a parameter map that includes the access token of App's current member and sends
 * it through a BaseService request helper. It returns initResult() when the response text is empty
 * and otherwise parses the JSON. The status field is copied into errCode, and fields under data
 * are copied into the map only when status equals 1. A JSONException replaces errCode with 9 but
 * keeps any keys already put.
 */
package com.dalvadex.welife.service;

import android.text.TextUtils;

import com.dalvadex.welife.application.App;
import com.dalvadex.welife.common.Config;
import com.dalvadex.welife.model.Coupons;
import com.dalvadex.welife.model.Pay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponService extends BaseService {

    private static final String TAG = CouponService.class.getSimpleName();
    /**
     * Endpoint URLs are resolved once by Config.getUrl when the class loads, so every instance
     * shares them.
     */
    private static final String ORDER_COUPON = Config.getUrl("coupon/ordercoupon");
    private static final String ADD_URL = Config.getUrl("Consume/add");
    private static final String PAY_INTEGRAL = Config.getUrl("consume/payintegral");
    private static final String PAY_PARAM = Config.getUrl("alipay/doalipay");
    private static final String RECHARGE_URL = Config.getUrl("integral/recharge");
    private static final String ADD_BANK = Config.getUrl("member/addbank");
    

    /**
     * Loads one page of coupons for a merchant; callers read errCode and the coupons list, which
     * is empty when status is not 1.
     */
    public Map<String, Object> queryOrderCoupon(Long merchant_id, int page) {

        // 组装请求参数
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("merchant_id", merchant_id);
        params.put("page", page);
        params.put("access_token", App.getInstance().getMember().getAccess_token());
        // Page size is fixed at 10, whatever the caller wants.
        params.put("count", 10);

        // This query goes through getServiceData, while the other methods here use getDataByPost.
        String json = this.getServiceData(ORDER_COUPON, params);

        Map<String, Object> map = new HashMap<String, Object>();

        if (TextUtils.isEmpty(json)) {
            // An empty response yields the shared default result and skips parsing, so no coupons
            // key is set.
            return this.initResult();
        }

        try {
            JSONObject obj = new JSONObject(json);
            // 获取错误码
            int errCode = obj.getInt("status");
            map.put("errCode", errCode);
            // 解析Coupons对象
            List<Coupons> coupons = new ArrayList<Coupons>();
            if(errCode == 1){
                // The text of data is parsed again as an array; a missing or non-array data throws
                // and ends with errCode 9.
                JSONArray array = new JSONArray(obj.getString("data"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject couponObj = array.getJSONObject(i);         
                    // Each element goes back to text so json2Object can map it onto a Coupons
                    // instance.
                    Coupons coupon = this.json2Object(couponObj.toString(), Coupons.class);
                    coupons.add(coupon);
                }
            }
            // This is put after the loop, so an exception inside the loop leaves no coupons key at
            // all, while a non-1 status still gets an empty list.
            map.put("coupons", coupons);
        } catch (JSONException e) {
            // 错误码9，表示JSON解析异常
            map.put("errCode", 9);
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Registers a consumption at a merchant and returns the server's split of the bill:
     * consume_id, needpay and coupon_money.
     */
    public Map<String, Object> queryAdd(String coupon_ids,String amount,String password,long merchant_id) {

        // 组装请求参数
        Map<String, Object> params = new HashMap<String, Object>();
        // coupon_ids is sent only when it is non-null and non-empty, so a purchase without coupons
        // omits the key entirely.
        if(!TextUtils.isEmpty(coupon_ids)){
            params.put("coupon_ids", coupon_ids);            
        }
        params.put("access_token", App.getInstance().getMember().getAccess_token());
        params.put("amount", amount);
        params.put("password", password);
        params.put("merchant_id", merchant_id);

        String json = this.getDataByPost(ADD_URL, params);

        Map<String, Object> map = new HashMap<String, Object>();

        if (TextUtils.isEmpty(json)) {
            return this.initResult();
        }

        try {
            JSONObject obj = new JSONObject(json);
            // 获取错误码
            int errCode = obj.getInt("status");
            // info is read before errCode is stored; if info is missing the exception fires first
            // and the map holds only errCode 9.
            String info = obj.getString("info");
            map.put("info", info);
            map.put("errCode", errCode);
            // 解析消费数据
            if(errCode == 1){
                JSONObject data = new JSONObject(obj.getString("data"));
                map.put("consume_id", data.getString("consume_id"));
                // needpay and coupon_money are stored as Double values, so callers must cast
                // accordingly.
                map.put("needpay", data.getDouble("needpay"));
                map.put("coupon_money", data.getDouble("coupon_money"));
            }
        } catch (JSONException e) {
            // 错误码9，表示JSON解析异常
            map.put("errCode", 9);
            e.printStackTrace();
        }

        return map;
    }
    
    /**
     * Pays an order with points; on status 1 the map gains consume_id, needpay and integral from
     * data.
     */
    public Map<String, Object> payIntegral(String password,String integral_count,String order_id) {
        
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("password", password);
        params.put("integral_count", integral_count);
        params.put("access_token", App.getInstance().getMember().getAccess_token());
        params.put("order_id", order_id);

        String json = this.getDataByPost(PAY_INTEGRAL, params);

        Map<String, Object> map = new HashMap<String, Object>();

        if (TextUtils.isEmpty(json)) {
            return this.initResult();
        }

        try {
            JSONObject obj = new JSONObject(json);
            // 获取错误码
            int errCode = obj.getInt("status");
            // 获取错误信息
            String info = obj.getString("info");
            // 将错误码放入返回值中
            map.put("errCode", errCode);
            map.put("info", info);

            // 解析支付数据
            if (errCode == 1) {
                // By this point errCode and info are already in the map, so a malformed data keeps
                // info and sets errCode to 9.
                JSONObject data = new JSONObject(obj.getString("data"));
                map.put("consume_id", data.getString("consume_id"));
                map.put("needpay", data.getDouble("needpay"));
                map.put("integral", data.getDouble("integral"));
            }
        } catch (JSONException e) {
            // 错误码9，表示JSON解析异常
            map.put("errCode", 9);
            e.printStackTrace();
        }

        return map;
    }
    
    /**
     * Fetches the payment parameters for an order from the doalipay endpoint and returns them as a
     * Pay object under pay.
     */
    public Map<String, Object> getAlipayParam(String order_id) {
        
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", App.getInstance().getMember().getAccess_token());
        params.put("order_id", order_id);

        String json = this.getDataByPost(PAY_PARAM, params);

        Map<String, Object> map = new HashMap<String, Object>();

        if (TextUtils.isEmpty(json)) {
            return this.initResult();
        }

        try {
            JSONObject obj = new JSONObject(json);
            // 获取错误码
            int errCode = obj.getInt("status");
            // 获取错误信息
            String info = obj.getString("info");
            // 将错误码放入返回值中
            map.put("errCode", errCode);
            map.put("info", info);

            // 解析Pay对象
            if (errCode == 1) {
                JSONObject data = new JSONObject(obj.getString("data"));             
                // The data object is turned back into text so json2Object can build the Pay model
                // from it.
                Pay pay = this.json2Object(data.toString(), Pay.class);
                map.put("pay", pay);
            }
        } catch (JSONException e) {
            // 错误码9，表示JSON解析异常
            map.put("errCode", 9);
            e.printStackTrace();
        }

        return map;
    }
    
    /**
     * Requests a points recharge; the raw data text is returned under data only on status 1.
     */
    public Map<String, Object> doRecharge(Double integral) {

        // 组装请求参数
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", App.getInstance().getMember().getAccess_token());
        params.put("integral", integral);

        String json = this.getDataByPost(RECHARGE_URL, params);

        Map<String, Object> map = new HashMap<String, Object>();

        if (TextUtils.isEmpty(json)) {
            return this.initResult();
        }

        try {
            JSONObject obj = new JSONObject(json);
            // 获取错误码
            int errCode = obj.getInt("status");
            // 获取错误信息
            String info = obj.getString("info");
            // data is read before either key is stored, so a response lacking data, even a failing
            // one, ends with a map holding only errCode 9 and no info.
            String data = obj.getString("data");

            // 将错误码放入返回值中
            map.put("info", info);
            map.put("errCode", errCode);

            // 解析积分总数据
            if (errCode == 1) {
                map.put("data", data);
            }
        } catch (JSONException e) {
            // 错误码9，表示JSON解析异常
            map.put("errCode", 9);
            e.printStackTrace();
        }

        return map;
    }
    
    /**
     * Submits a bank code for the member; only errCode and info come back, and nothing under data
     * is read.
     */
    public Map<String, Object> addBank(String bankCode) {

        // 组装请求参数
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", App.getInstance().getMember().getAccess_token());
        params.put("bank_code", bankCode);
       

        String json = this.getDataByPost(ADD_BANK, params);

        Map<String, Object> map = new HashMap<String, Object>();

        if (TextUtils.isEmpty(json)) {
            return this.initResult();
        }

        try {
            JSONObject obj = new JSONObject(json);
            // 获取错误码
            int errCode = obj.getInt("status");
            // 获取错误信息
            String info = obj.getString("info");
           
            // 将错误码放入返回值中
            map.put("info", info);
            map.put("errCode", errCode);

           
        } catch (JSONException e) {
            // 错误码9，表示JSON解析异常
            map.put("errCode", 9);
            e.printStackTrace();
        }

        return map;
    }
    
}
