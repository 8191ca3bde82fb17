/*
 * Wraps the member account endpoints: login, registration, SMS codes, password, profile, email,
 * mobile binding and avatar upload. Each public method builds a parameter map and sends it through
 * a BaseService request helper. Methods that parse the reply themselves store the server's
 * "status" under "errCode". When the status is not 1 they store "info" under "errMsg"; when it is
 * 1 they put the payload under a named key. The other methods hand the map to baseMethod. Login
 * and register both finish by calling queryMember with the returned access token.
 */
package com.dalvadex.welife.service;

import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.welife.common.Config;
import com.dalvadex.welife.model.Member;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MemberService extends BaseService {
	private final static String TAG = MemberService.class.getSimpleName();
	private final static String LOGIN_URI = Config.getUrl("member/login");
	private final static String REGIS_URI = Config.getUrl("member/register");
	private final static String INVITER_URI = Config
			.getUrl("member/getinfobycode");
	private final static String POST_CODE_URI = Config.getUrl("sms/sendcode");
	private final static String EDIT_PWD_URI = Config.getUrl("member/editpwd");
	private final static String MEMBER_URI = Config.getUrl("member/info");
	private final static String FIND_PWD_URI = Config.getUrl("member/findpwd");
	private final static String UPD_INFO_URI = Config
			.getUrl("member/updateinfo");
	private final static String BIND_MAIL_URI = Config
			.getUrl("member/bindemail");
	private final static String UN_BIND_MOBILE_URI = Config
			.getUrl("member/unbindmobile");
	private final static String BIND_MOBILE_URI = Config
			.getUrl("member/bindmobile");
	private final static String UP_AVATAR_URI = Config.getUrl("upload/upload");
	private final static String UPD_AVATAR_URI = Config
			.getUrl("member/updateavatar");

	// 登陆
	public Map<String, Object> login(String account, String password) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("password", password);

		String json = getDataByPost(LOGIN_URI, params);

		Map<String, Object> map = initResult();

		// An empty or null reply skips parsing, so the caller gets the initResult map unchanged.
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				int errCode = obj.getInt("status");
				map.put("errCode", errCode);

				// Status 1 is success. "data" is a JSON string holding "access_token", which a
				// second request uses to load the profile. The token is then set on the returned
				// Member so later calls such as updInfo can read it through getAccess_token.
				if (errCode == 1) {
					String token = new JSONObject(obj.getString("data"))
							.getString("access_token");
					Member member = queryMember(token);
					member.setAccess_token(token);
					map.put("member", member);
				} else {
					map.put("errMsg", obj.getString("info"));
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}

		return map;
	}

	// 获取邀请人信息
	public Map<String, Object> getInviter(String inviteCode) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("invite_code", inviteCode);

		// Unlike login, this lookup is sent with METHOD_GET.
		String json = getServiceData(INVITER_URI, params, METHOD_GET);

		Map<String, Object> map = initResult();

		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				int errCode = obj.getInt("status");
				map.put("errCode", errCode);

				if (errCode == 1) {
					Member inviter = json2Object(obj.getString("data"),
							Member.class);
					map.put("inviter", inviter);
				} else {
					map.put("errMsg", obj.get("info"));
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}

		return map;
	}

	// 注册
	public Map<String, Object> register(Member member, long province_id,
			long city_id, long district_id) {

		// The Member carries the form fields; the region ids are passed separately and sent as
		// numbers.
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("mobile", member.getMobile());
		params.put("sms_code", member.getSms_code());
		params.put("password", member.getPassword());
		params.put("re_password", member.getRe_password());
		params.put("invite_code", member.getInvite_code());
		params.put("province_id", province_id);
		params.put("city_id", city_id);
		params.put("district_id", district_id);

		String json = getDataByPost(REGIS_URI, params);

		Map<String, Object> map = initResult();

		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				int errCode = obj.getInt("status");
				map.put("errCode", errCode);

				// Same token-then-profile sequence as login, so the new account comes back with
				// its access token already set.
				if (errCode == 1) {
					String token = new JSONObject(obj.getString("data"))
							.getString("access_token");
					Member newMember = queryMember(token);
					newMember.setAccess_token(token);
					map.put("member", newMember);
				} else {
					map.put("errMsg", obj.getString("info"));
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}

		return map;
	}

	// 发送短信验证码
	public Map<String, Object> postCode(String mobile) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);

		// There is no empty-reply check here. A null or empty reply makes the JSONObject
		// constructor throw, the catch below logs it, and the initResult map is returned.
		String json = getDataByPost(POST_CODE_URI, params);
		Map<String, Object> map = initResult();

		try {
			JSONObject obj = new JSONObject(json);
			int errCode = obj.getInt("status");
			map.put("errCode", errCode);
			// Only a failure adds "errMsg"; a success returns just "errCode".
			if (errCode != 1) {
				map.put("errMsg", obj.getString("info"));
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
		}

		return map;
	}

	// 获取会员信息
	private Member queryMember(String token) {
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			// The token is URL-encoded before it goes into the parameters, unlike the other calls,
			// which send it as stored.
			params.put("access_token", URLEncoder.encode(token, "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String json = getServiceData(MEMBER_URI, params);
		// Starts with a new Member, so a non-success status or a parse error returns this default
		// object instead of a parsed one.
		Member member = new Member();

		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				if (obj.getInt("status") == 1) {
					member = json2Object(obj.getString("data"), Member.class);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
		}

		return member;
	}

	// 找回密码
	public Map<String, Object> findPwd(Member member) {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("mobile", member.getMobile());
		params.put("sms_code", member.getSms_code());
		params.put("password", member.getPassword());
		params.put("re_password", member.getRe_password());

		// No access token is sent; the request carries the mobile and its SMS code, with the new
		// password given twice.
		return baseMethod(params, FIND_PWD_URI);
	}

	// 更新个人信息
	public Map<String, Object> updInfo(Member member) {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("member_name", member.getMember_name());
		params.put("sex", member.getSex());
		params.put("birth_day", member.getBirth_day());
		params.put("access_token", member.getAccess_token());

		return baseMethod(params, UPD_INFO_URI);
	}

	// 修改密码
	public Map<String, Object> updPwd(Member member, String newPwd) {
		Map<String, Object> params = new HashMap<String, Object>();

		// The Member's password field holds the current password and its re_password field holds
		// the repeated entry; the replacement comes in as newPwd.
		params.put("password", member.getPassword());
		params.put("new_password", newPwd);
		params.put("re_password", member.getRe_password());
		params.put("access_token", member.getAccess_token());

		return baseMethod(params, EDIT_PWD_URI);
	}

	// 绑定邮箱
	public Map<String, Object> bindMail(Member member, String email2) {
		Map<String, Object> params = new HashMap<String, Object>();

		// The first email is read from the Member, so the caller sets it there before calling, and
		// the confirmation comes from email2.
		params.put("email", member.getEmail());
		params.put("re_email", email2);
		params.put("access_token", member.getAccess_token());

		return baseMethod(params, BIND_MAIL_URI);
	}

	// 解绑手机：服务端核对原手机的验证码
	public Map<String, Object> unbindMobile(Member member, String unbindCode) {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("sms_code", unbindCode);
		params.put("access_token", member.getAccess_token());

		return baseMethod(params, UN_BIND_MOBILE_URI);
	}

	// 绑定手机
	public Map<String, Object> bindMobile(Member member, String unbindCode) {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("sms_code", unbindCode);
		params.put("access_token", member.getAccess_token());

		// Binding takes two requests. The code first goes to the unbind endpoint. Only if that
		// returns status 1 are the mobile and its SMS code sent to the bind endpoint. The second
		// put of "sms_code" replaces unbindCode with member.getSms_code(), so each step sends its
		// own code.
		Map<String, Object> map = baseMethod(params, UN_BIND_MOBILE_URI);

		int errCode = (Integer) map.get("errCode");

		if (errCode == 1) {
			params.put("mobile", member.getMobile());
			params.put("sms_code", member.getSms_code());

			map = baseMethod(params, BIND_MOBILE_URI);
		}

		return map;
	}

	// 上传头像并更新
	public Map<String, Object> uploadAvatar(Member member, String picPath) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("image", picPath);
		params.put("type", "avatar");

		Map<String, Object> map = initResult();
		// 上传文件
		String json = uploadFile(UP_AVATAR_URI, params, "image");

		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				int errCode = obj.getInt("status");
				map.put("errCode", errCode);
				if (errCode == 1) {
					String avatar = obj.getString("data");

					// 更新头像
					params.clear();
					params.put("access_token", member.getAccess_token());
					params.put("avatar", avatar);
					// map is replaced by the update result, so its "errCode" is the second call's
					// status; "avatar" is added so the caller also gets the new value.
					map = baseMethod(params, UPD_AVATAR_URI);
					map.put("avatar", avatar);
				} else {
					map.put("errMsg", obj.get("info"));
				}

			} catch (Exception e) {
				Log.e(TAG,
						"method(uploadAvatar) --> " + e.getLocalizedMessage());
			}
		}
		return map;
	}
}
