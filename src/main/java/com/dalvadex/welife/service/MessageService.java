/*
 * Fetches the logged-in member's notices a page at a time, and clears them. queryMessages reads
 * the token from the App-wide member, while clearMessage takes the member as an argument.
 */
package com.dalvadex.welife.service;

import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.welife.application.App;
import com.dalvadex.welife.common.Config;
import com.dalvadex.welife.model.Member;
import com.dalvadex.welife.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的消息
 * 
 */
public class MessageService extends BaseService {
	private final static String TAG = MessageService.class.getSimpleName();
	private final static String MESSAGE_URI = Config
			.getUrl("member/noticelist");
	private final static String CLEAR_MESSAGE_URI = Config
			.getUrl("member/clearnotice");

	// 我的消息
	// return [{},{}]
	public List<Message> queryMessages(int page) {
		Map<String, Object> params = new HashMap<String, Object>();

		// Requires a logged-in member, since getMember() is dereferenced without a check; each
		// page holds 10 notices.
		params.put("access_token", App.getInstance().getMember()
				.getAccess_token());
		params.put("page", page);
		params.put("count", 10);

		String json = getServiceData(MESSAGE_URI, params);
		List<Message> messages = new ArrayList<Message>();

		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				// An empty reply, a non-success status or a parse error all yield an empty list.
				// An error partway through the array keeps the notices already added.
				if (obj.getInt("status") == 1) {
					JSONArray arr = new JSONArray(obj.getString("data"));
					for (int i = 0; i < arr.length(); i++) {
						Message message = json2Object(arr.getJSONObject(i)
								.toString(), Message.class);
						messages.add(message);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "queryMessages --> " + e.getLocalizedMessage());
			}
		}

		return messages;
	}

	// 清空消息
	public Map<String, Object> clearMessage(Member member) {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("access_token", member.getAccess_token());

		return baseMethod(params, CLEAR_MESSAGE_URI);
	}
}
