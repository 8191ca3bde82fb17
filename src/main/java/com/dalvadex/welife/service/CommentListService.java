/*
 * Reads and changes merchant comments by building parameter maps for the comment endpoints and
 * passing them to BaseService. The two list queries send GET requests for ten comments per page
 * and share parseComments. Add, edit and delete post forms through baseMethod and return only the
 * status and message.
 */
package com.dalvadex.welife.service;

import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.welife.application.App;
import com.dalvadex.welife.common.Config;
import com.dalvadex.welife.model.Comment;
import com.dalvadex.welife.model.Member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家评论
 */
public class CommentListService extends BaseService {
	private final static String TAG = CommentListService.class.getSimpleName();
	private final static String COMMENT_LIST_URI = Config.getUrl("comment/lists");
	private final static String MY_COMMENT_URI = Config.getUrl("comment/mylist");
	private final static String ADD_COMMENT_URI = Config.getUrl("comment/add");
	private final static String EDIT_COMMENT_URI = Config.getUrl("comment/edit");
	private final static String DEL_COMMENT_URI = Config.getUrl("comment/del");

	// 商家的评论列表
	// return errCode, comments
	public Map<String, Object> queryCommentList(long merchantId, int page) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("merchant_id", merchantId);
		params.put("page", page);
		params.put("count", 10);

		String json = getServiceData(COMMENT_LIST_URI, params);
		return parseComments(json);
	}

	// 我的评论
	// return errCode, comments
	public Map<String, Object> queryMyCommentList(int page) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Requires a logged-in member; with none, this line throws to the caller before any
		// request is made.
		params.put("access_token", App.getInstance().getMember().getAccess_token());
		params.put("page", page);
		params.put("count", 10);

		String json = getServiceData(MY_COMMENT_URI, params);
		return parseComments(json);
	}

	// 发表评论
	public Map<String, Object> AddComment(Member member, Comment comment) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", member.getAccess_token());
		// A null comment field is dropped from the form by encodeParams rather than sent empty.
		params.put("merchant_id", comment.getMerchant_id());
		params.put("order_id", comment.getOrder_id());
		params.put("service", comment.getService());
		params.put("environment", comment.getEnvironment());
		params.put("taste", comment.getTaste());
		params.put("content", comment.getContent());

		return baseMethod(params, ADD_COMMENT_URI);
	}

	// 修改评论
	public Map<String, Object> EditComment(Member member, long id, String content) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", member.getAccess_token());
		params.put("id", id);
		params.put("content", content);

		return baseMethod(params, EDIT_COMMENT_URI);
	}

	// 删除评论
	public Map<String, Object> DeleteComment(long id) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Like the personal list, deletion reads the token of the currently saved member and so
		// needs a logged-in member.
		params.put("access_token", App.getInstance().getMember().getAccess_token());
		params.put("id", id);

		return baseMethod(params, DEL_COMMENT_URI);
	}

	private Map<String, Object> parseComments(String json) {
		// Starting from initResult means an empty reply keeps errCode -1. On success errMsg still
		// holds the initial network text, so callers should read errCode first.
		Map<String, Object> map = initResult();

		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				int errCode = obj.getInt("status");
				map.put("errCode", errCode);

				if (errCode == 1) {
					List<Comment> comments = new ArrayList<Comment>();
					// data is read as a string and parsed again as an array. An entry that
					// json2Object cannot build is added to the list as null.
					JSONArray arr = new JSONArray(obj.getString("data"));
					for (int i = 0; i < arr.length(); i++) {
						Comment comment = json2Object(arr.getJSONObject(i).toString(), Comment.class);
						comments.add(comment);
					}
					map.put("comments", comments);
				} else {
					map.put("errMsg", obj.getString("info"));
				}
			} catch (Exception e) {
				// 错误码9，表示JSON解析异常
				map.put("errCode", 9);
				// When parsing fails, errMsg keeps the initial network text, because it is only
				// replaced after info has been read.
				Log.e(TAG, e.toString());
			}
		}
		return map;
	}
}
