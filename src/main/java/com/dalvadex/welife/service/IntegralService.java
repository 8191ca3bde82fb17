/*
 * Wraps the member's points calls: points history, the exchange catalogue, redeeming an item,
 * cashing out points, and the cash-out history. Requests carry the access token of App's current
 * member, except the catalogue query, which sends only page, count and type. Results are handled
 * in two ways. queryIntegrals and queryWithdrawalRecords start from initResult() and overwrite it,
 * catching any Exception and only logging it. The others return initResult() on empty text and
 * otherwise set errCode 9 on a JSONException. Cash-out hands both the request and the parsing to
 * baseMethod.
 */
package com.dalvadex.welife.service;

import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.welife.application.App;
import com.dalvadex.welife.common.Config;
import com.dalvadex.welife.model.CashLog;
import com.dalvadex.welife.model.Exchange;
import com.dalvadex.welife.model.Integral;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralService extends BaseService {
    private static final String TAG = IntegralService.class.getSimpleName();
    /**
     * Endpoints are resolved once by Config.getUrl when the class loads.
     */
    private static final String INTEGRAL_URI = Config.getUrl("integral/integral");
    private static final String EXCHANGE_LIST_URI = Config.getUrl("integral/exchangelist");
    private static final String DO_EXCHANGE_URI = Config.getUrl("integral/exchange");
    private static final String CASH_URI = Config.getUrl("integral/cash");
    private static final String CASH_LOG_URL = Config.getUrl("integral/cashlog");

    /**
     * 积分记录查询
     * 
     * @param page 页码
     * @return 积分及借或贷记录
     */
    public Map<String, Object> queryIntegrals(int page) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", App.getInstance().getMember().getAccess_token());
        params.put("page", page);
        params.put("count", 10);

        String json = this.getServiceData(INTEGRAL_URI, params);
        // Starting from initResult() means an empty response, or a parse failure before status is
        // read, leaves the default result untouched.
        Map<String, Object> map = this.initResult();

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                int errCode = obj.getInt("status");
                map.put("errCode", errCode);

                // 若成功状态，解析对象，否则错误信息
                if (errCode == 1) {
                    // On success data is an object, not an array: integral_count holds the balance
                    // and log holds the entries.
                    JSONObject dataObj = new JSONObject(obj.getString("data"));
                    // The balance is kept as a String under count, not parsed as a number.
                    map.put("count", dataObj.getString("integral_count"));

                    List<Integral> integrals = new ArrayList<Integral>();
                    JSONArray arr = new JSONArray(dataObj.getString("log"));
                    for (int i = 0; i < arr.length(); i++) {
                        Integral integral = this.json2Object(arr.getJSONObject(i).toString(), Integral.class);
                        integrals.add(integral);
                    }

                    // 将integrals放进返回结果中
                    map.put("integrals", integrals);
                } else {
                    // Any non-1 status exposes the server's info as errMsg.
                    map.put("errMsg", obj.getString("info"));
                }

            } catch (Exception e) {
                // Errors are only logged; if parsing fails after status 1, errCode stays 1 but
                // integrals may be absent, so callers should check for the key.
                Log.e(TAG, "queryIntegrals --> " + e.getLocalizedMessage());
            }
        }
        return map;
    }
    
    /**
     * 获取兑换列表
     * 
     * @param page       分页参数
     * @param type       类型参数
     * @return
     */
    public Map<String, Object> queryExchangeList(int page,int type){

        // 组装请求参数
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("page", page);
        param.put("count", 10);
        param.put("type", type);
        
        // Only this query passes METHOD_GET explicitly, and it sends no access token.
        String json = this.getServiceData(EXCHANGE_LIST_URI, param, METHOD_GET);

        Map<String, Object> map = new HashMap<String, Object>();

        if(TextUtils.isEmpty(json)){
            return this.initResult();
        }

        try {
            JSONObject obj = new JSONObject(json);

            // 获取错误码
            map.put("errCode", obj.getInt("status"));
            // A non-1 status returns just errCode, with no exchanges key.
            if (obj.getInt("status") != 1) {
                return map;
            }
            // 解析data对象
            JSONArray arr = new JSONArray(obj.getString("data"));

            List<Exchange> exchanges = new ArrayList<Exchange>();
            for(int i=0; i<arr.length(); i++){
                JSONObject exchangeObj = arr.getJSONObject(i);
                Exchange exchange = this.json2Object(exchangeObj.toString(), Exchange.class);
                // 将exchange对象放进集合中
                exchanges.add(exchange);
            }

            // 将exchange集合放进返回结果中
            map.put("exchanges", exchanges);

        } catch (JSONException e) {
            // 错误码9，表示JSON解析异常
            map.put("errCode", 9);
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 积分兑换
     * 
     * @param exchange_id
     * @param remark 会员备注信息
     * @return 返回剩余积分
     */
    public Map<String, Object> doExchange(long exchange_id, String remark) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", App.getInstance().getMember().getAccess_token());
        params.put("exchange_id", exchange_id);
        params.put("remark", remark);
        
        // Redeems one exchange item with the member's remark; on status 1 the remaining balance
        // comes back as a Double under integral_count.
        String json = this.getDataByPost(DO_EXCHANGE_URI, params);
        
        Map<String, Object> map = new HashMap<String, Object>();
        
        if (TextUtils.isEmpty(json)) {
            return this.initResult();
        }
        
        try {
            JSONObject obj = new JSONObject(json);
            // 获取错误码
            int errCode = obj.getInt("status");
            // info is read before errCode is put, so a response missing it yields a map with only
            // errCode 9.
            String info = obj.getString("info");
            
            // 将错误码放入返回值中
            map.put("errCode", errCode);
            map.put("info", info);
            
            if (errCode == 1){
                JSONObject data = new JSONObject(obj.getString("data"));              
                map.put("integral_count", data.getDouble("integral_count"));
            }
        } catch (JSONException e) {
            // 错误码9，表示JSON解析异常
            map.put("errCode", 9);
            e.printStackTrace();
        }
        return map;
    }
    
    /**
     * 提现
     * @param integral 提现金额
     * @param password 密码
     * @return Map
     */
    public Map<String, Object> doIntegralConfirm(String integral,String password) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", App.getInstance().getMember().getAccess_token());
        params.put("integral", integral);
        params.put("password", password);
        // The request, the response handling and the returned map all come from baseMethod in
        // BaseService.
        return baseMethod(params,CASH_URI);
    }
    
    /**
     * 提现时查询提现记录
     * 
     * @param page 页码
     * @return 提现记录
     */
    public Map<String, Object> queryWithdrawalRecords(int page) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", App.getInstance().getMember().getAccess_token());
        params.put("page", page);
        params.put("count", 10);

        String json = this.getServiceData(CASH_LOG_URL, params);
        // As in queryIntegrals, the default result stays in place when the response is empty.
        Map<String, Object> map = this.initResult();

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                int errCode = obj.getInt("status");
                map.put("errCode", errCode);
                // errMsg is filled from info before the status check, so it is present on success
                // as well as on failure.
                map.put("errMsg", obj.getString("info"));
                // 若成功状态，解析对象，否则错误信息
                if (errCode == 1) {
                    List<CashLog> cashLogs = new ArrayList<CashLog>();
                    JSONArray arr = new JSONArray(obj.getString("data"));
                    for (int i = 0; i < arr.length(); i++) {
                        // Each array element is mapped onto a CashLog; one bad element aborts the
                        // loop and, since the exception is only logged, no cashLogs key is added.
                        CashLog cashLog = this.json2Object(arr.getJSONObject(i).toString(), CashLog.class);
                        cashLogs.add(cashLog);
                    }
                    map.put("cashLogs", cashLogs);

                } else {
                    map.put("errMsg", obj.getString("info"));
                }

            } catch (Exception e) {
                Log.e(TAG, "queryIntegrals --> " + e.getLocalizedMessage());
            }
        }
        return map;
    }
}
