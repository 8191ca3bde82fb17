/*
 * Shows pages of comments for the item whose id arrives in the id extra. loadData resets page to
 * 1, clears the shared comments list and fetches page 1 through CommentTask. Each non-empty page
 * increments page, so a pull-up asks for the next one. A pull-down reloads from page 1 when the
 * network is up. Posting needs a member: without one Login opens, otherwise PostCommentActivity
 * opens with request code 2, and its RESULT_OK reloads the list and passes RESULT_OK back to this
 * screen's caller.
 */
package com.dalvadex.welife.activity.shop;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.activity.account.Login;
import com.dalvadex.welife.adapter.CommentListAdapter;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.model.Comment;
import com.dalvadex.welife.service.CommentListService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.DateUtil;
import com.dalvadex.welife.utils.NetUtils;
import com.dalvadex.welife.utils.UtilString;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListActivity extends BaseActivity {

	private TextView postComment;
	private ListView lvComment;
	private PullToRefreshScrollView svHome;
	private List<Comment> comments = new ArrayList<Comment>();
	private CommentListAdapter adapter;
	private CommentListService commentListService;
	/**
	 * Taken from the id extra, 0 when absent. It is used both for queries and for the
	 * PostCommentActivity intent.
	 */
	private long id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		commentListService = new CommentListService();
		Intent intent = getIntent();
		id = intent.getLongExtra("id", 0);
		initActivity();
		loadData();
	}

	private void initActivity() {
		postComment = (TextView) findViewById(R.id.postComment);
		postComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				App app = App.getInstance();
				if (app.getMember() == null) {
					Intent intent = new Intent(CommentListActivity.this, Login.class);
					// Started without a request code, so coming back from Login does not reload
					// the list or open the post screen.
					CommentListActivity.this.startActivity(intent);
				} else {
					Intent intent = new Intent(CommentListActivity.this, PostCommentActivity.class);
					intent.putExtra("id", id);
					CommentListActivity.this.startActivityForResult(intent, 2);
				}
			}
		});

		lvComment = (ListView) findViewById(R.id.lvComment);
		// The adapter is given the comments list itself, so each change to that list must be
		// followed by notifyDataSetChanged.
		adapter = new CommentListAdapter(CommentListActivity.this, comments);
		lvComment.setAdapter(adapter);

		svHome = (PullToRefreshScrollView) findViewById(R.id.svHome);
		// BOTH enables the two gestures: a pull-down restarts from page 1 and a pull-up appends
		// the page held in page.
		svHome.setMode(PullToRefreshBase.Mode.BOTH);
		svHome.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (NetUtils.isNetConn(context)) {
					svHome.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新:" + DateUtil.formatDateTime(new Date(), "yyyy-MM-dd HH:mm"));
					loadData();
				} else {
					Toast.makeText(context, "网络未连接，请检查网络设置", Toast.LENGTH_SHORT).show();
					// No task runs on this branch, so the refresh is ended here; otherwise the
					// header would keep spinning.
					svHome.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (NetUtils.isNetConn(context)) {
					// page already holds the next page to fetch. For example, after page 1 returns
					// rows, page is 2 and this call appends page 2.
					new CommentTask().execute(page);
				} else {
					Toast.makeText(context, "网络未连接，请检查网络设置", Toast.LENGTH_SHORT).show();
					svHome.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * The next page number. It starts at 1 and rises only when a page returns rows, so an empty
	 * page is asked for again on the next pull-up.
	 */
	private int page = 1;

	private void loadData() {
		page = 1;
		// Clearing and notifying before the task starts removes the old rows at once, instead of
		// leaving them until page 1 arrives.
		comments.clear();
		adapter.notifyDataSetChanged();
		new CommentTask().execute(page);
	}

	class CommentTask extends AsyncTask<Integer, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			Map<String, Object> map = commentListService.queryCommentList(id, params[0]);
			// A null from the service becomes an empty map, so onPostExecute always has a map to
			// read errCode from.
			if (map == null)
				map = new HashMap<String, Object>();
			return map;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int errCode = UtilString.obj2Int(result.get("errCode"));
			if (errCode == 1) {
				List<Comment> list = (List<Comment>) result.get("comments");
				// An empty page shows a no-matching-data toast and leaves page unchanged, but its
				// empty list is still added.
				if (list.size() > 0) {
					page++;
				} else {
					T.showShort(CommentListActivity.this, "没有符合条件的数据");
				}
				comments.addAll(list);
				adapter.notifyDataSetChanged();
			}
			// Runs for every errCode, so the pull indicator stops even when the query failed.
			svHome.onRefreshComplete();
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_comment_list;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_comment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode 2 is the PostCommentActivity launch. The list reloads from page 1 so the new
		// comment appears, and RESULT_OK goes on to whoever opened this list.
		if (resultCode == RESULT_OK && requestCode == 2) {
			loadData();
			setResult(RESULT_OK);
		}
	}
}
