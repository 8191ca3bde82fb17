/*
 * Lists the user's own comments in an XListView that supports pull-to-refresh and load-more. Every
 * fetch goes through MyCommentTask, which queries the shared page field. The isLoad flag tells
 * onPostExecute whether to replace the list (refresh) or append to it (load more). The tvOther
 * button flips the adapter's isHide flag and redraws the list, and returning from another activity
 * with RESULT_OK triggers a refresh.
 */
package com.dalvadex.welife.activity.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.adapter.MyCommentAdapter;
import com.dalvadex.welife.custom.xlistview.XListView;
import com.dalvadex.welife.model.Comment;
import com.dalvadex.welife.service.CommentListService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.DateUtil;
import com.dalvadex.welife.utils.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的评论
 * 
 */
public class MyComment extends BaseActivity implements XListView.IXListViewListener {

	private List<Comment> comments = new ArrayList<Comment>();
	private XListView lvMyComment;
	private MyCommentAdapter mAdapter;
	private CommentListService commentListService;
	/**
	 * Next page to request: onRefresh resets it to 1, and it rises by one after each non-empty
	 * reply.
	 */
	private int page = 1;
	/**
	 * True means append the results and false means clear first; it starts true, so the first load
	 * appends to the empty list.
	 */
	private boolean isLoad = true;
	private TextView tvOther;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.context = this;
		this.commentListService = new CommentListService();
		initList();
	}

	/**
	 * 列表初始化
	 */
	private void initList() {
		lvMyComment = (XListView) findViewById(R.id.lvMyComment);
		lvMyComment.setPullLoadEnable(true);
		mAdapter = new MyCommentAdapter(this, comments);
		lvMyComment.setAdapter(mAdapter);
		lvMyComment.setXListViewListener(this);
		
		tvOther = (TextView) findViewById(R.id.tvOther);
		tvOther.setText(getResources().getText(R.string.mangger));	
		tvOther.setVisibility(View.VISIBLE);
		tvOther.setOnClickListener(new View.OnClickListener() {
			// This state lives in the listener object, separate from the adapter, so it is never
			// reset when the list reloads.
			private boolean isManaging;
			@Override
			public void onClick(View v) {
				if (isManaging) {//显示隐藏的删除按钮
					tvOther.setText("管理");
					mAdapter.isHide = false;
					isManaging = false;
				}else {//隐藏删除按钮
					tvOther.setText("取消");
					// The label "取消" always goes with isHide true, and "管理" with isHide false.
					mAdapter.isHide = true;
					isManaging = true;
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		showLoading();
		// The first load runs without the network check used by onRefresh and onLoadMore.
		new MyCommentTask().execute();
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_my_comment;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_my_comment;
	}

	

	@Override
	public void onRefresh() {
		if (NetUtils.isNetConn(context)) {
			isLoad = false;
			// The old rows stay visible until onPostExecute clears them once the reply arrives.
			page = 1;
			new MyCommentTask().execute();
		} else {
			T.showShort(context, "网络未连接，请检查网络设置");
		}
	}

	@Override
	public void onLoadMore() {
		if (NetUtils.isNetConn(context)) {
			isLoad = true;
			// page is not touched here; the task asks for whatever page the last successful load
			// left.
			new MyCommentTask().execute();
		} else {
			T.showShort(context, "网络未连接，请检查网络设置");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code with RESULT_OK reloads from page 1.
		if(resultCode == RESULT_OK){
			onRefresh();
		}
	}

	class MyCommentTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> mapCms = commentListService.queryMyCommentList(page);
			return mapCms == null ? new HashMap<String, Object>() : mapCms;
		}

		@Override
		protected void onPostExecute(Map<String, Object> mapCms) {
			super.onPostExecute(mapCms);
			// A missing errCode gives null and counts as a failure, just like any value other than
			// 1.
			Integer errCode = (Integer) mapCms.get("errCode");
			if (errCode != null && errCode == 1) {
				List<Comment> comments = (List<Comment>) mapCms.get("comments");
				if (!isLoad) {// 如果是刷新清除之前数据
					MyComment.this.comments.clear();
				}
				if (comments.size() > 0) {
					MyComment.this.comments.addAll(comments);
					page++;
				} else {// 无数据
					T.showShort(MyComment.this, "没有符合条件的数据");
				}
			} else if (!isLoad) {
				MyComment.this.comments.clear();
			}
			cancelErrTip();
			mAdapter.notifyDataSetChanged();
			// Both the header and the footer are stopped, whichever one started the task.
			onLoad();
		}

		// 收起上拉加载控件
		private void onLoad() {
			lvMyComment.stopRefresh();
			lvMyComment.stopLoadMore();
			lvMyComment.setRefreshTime(DateUtil.getCurrentTime());
		}
	}
	

}
