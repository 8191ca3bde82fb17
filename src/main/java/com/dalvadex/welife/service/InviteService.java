/*
 * Lists invitation records through two overloads of queryInvites that hit different endpoints. One
 * serves the signed-in member, identified by an access token, and the other serves another member,
 * identified by mid. Both start from initResult(), copy status into errCode and map each element
 * of data onto an Invite, and they store the server's info as errMsg when status is not 1. Any
 * Exception is caught and only logged, leaving whatever the map held by then.
 */
package com.dalvadex.welife.service;

import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.welife.common.Config;
import com.dalvadex.welife.model.Invite;
import com.dalvadex.welife.model.Member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteService extends BaseService {
    private static final String TAG = InviteService.class.getSimpleName();
    private static final String MY_INVITE_URI = Config.getUrl("member/invitelog");
    private static final String MEMBER_INVITE_URI = Config.getUrl("member/userinvitelog");

    /**
     * Besides the list, counts direct invitees and their own invitees for the returned page.
     */
    public Map<String, Object> queryInvites(Member member, int type, int page) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", member.getAccess_token());
        params.put("type", type);
        params.put("page", page);
        params.put("count", 10);

        String json = this.getServiceData(MY_INVITE_URI, params);
        Map<String, Object> map = this.initResult();

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                int errCode = obj.getInt("status");
                map.put("errCode", errCode);

                // 若成功状态，解析对象，否则错误信息
                if (errCode == 1) {
                    int directNum, inDirectNum;
                    directNum = inDirectNum = 0;

                    List<Invite> invites = new ArrayList<Invite>();
                    JSONArray arr = new JSONArray(obj.getString("data"));
                    // directNum is the number of entries on this page, not a total across pages.
                    directNum = arr.length();
                    for (int i = 0; i < directNum; i++) {
                        Invite invite = this.json2Object(arr.getJSONObject(i).toString(), Invite.class);
                        // Example: three entries whose first_invite_num values are 2, 0 and 5 give
                        // directNum 3 and inDirectNum 7.
                        inDirectNum += invite.getFirst_invite_num();
                        invites.add(invite);
                    }

                    // These keys appear only when every entry has parsed; an exception in the loop
                    // leaves errCode 1 with no counts or list.
                    map.put("directNum", directNum);
                    map.put("inDirectNum", inDirectNum);
                    map.put("invites", invites);

                } else {
                    map.put("errMsg", obj.getString("info"));
                }

            } catch (Exception e) {
                Log.e(TAG, "queryInvites --> " + e.getLocalizedMessage());
            }
        }
        return map;
    }

    /**
     * Sends mid instead of an access token and returns only the invites list, without counts.
     */
    public Map<String, Object> queryInvites(long mid, int type, int page) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mid", mid);
        params.put("type", type);
        params.put("page", page);
        params.put("count", 10);

        String json = this.getServiceData(MEMBER_INVITE_URI, params);
        Map<String, Object> map = this.initResult();

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                int errCode = obj.getInt("status");
                map.put("errCode", errCode);

                // 若成功状态，解析对象，否则错误信息
                if (errCode == 1) {
                    List<Invite> invites = new ArrayList<Invite>();
                    JSONArray arr = new JSONArray(obj.getString("data"));
                    int dn = arr.length();
                    for (int i = 0; i < dn; i++) {
                        Invite invite = this.json2Object(arr.getJSONObject(i).toString(), Invite.class);
                        invites.add(invite);
                    }
                    
                    map.put("invites", invites);

                } else {
                    map.put("errMsg", obj.getString("info"));
                }

            } catch (Exception e) {
                Log.e(TAG, "queryInvites --> " + e.getLocalizedMessage());
            }
        }
        return map;
    }
}
