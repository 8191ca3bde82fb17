/*
 * Sends feedback text, tagged with the member's access token, to the feedback endpoint and returns
 * the result map that baseMethod builds.
 */
package com.dalvadex.welife.service;

import com.dalvadex.welife.common.Config;
import com.dalvadex.welife.model.Member;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置
 */
public class SettingService extends BaseService {

	private final static String FEEDBACK_URI = Config.getUrl("comment/feedback");

	// 意见反馈
	public Map<String, Object> addFeedback(Member member, String content) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", member.getAccess_token());
		params.put("content", content);

		return baseMethod(params, FEEDBACK_URI);
	}
}
