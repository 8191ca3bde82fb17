/*
 * Shows the user's collected shops in a ListView inside a pull-to-refresh scroll view that reacts
 * to pulls in both directions. initLoad resets paging, empties the shared shops list and starts
 * CollectTask for page 1, while a pull-up starts CollectTask for the current page. The task
 * appends each result to the same list the adapter holds, and advances page only when a non-empty
 * page comes back. The tvOther button toggles management mode by setting is_delete on every loaded
 * item, and tapping a row opens ShopDetailActivity. initDataView must run before initLoad, because
 * initLoad touches tvOther and adapter.
 */
package com.dalvadex.welife.activity.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.activity.shop.ShopDetailActivity;
import com.dalvadex.welife.adapter.CollectAdapter;
import com.dalvadex.welife.model.Collect;
import com.dalvadex.welife.service.CollectService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.DateUtil;
import com.dalvadex.welife.utils.NetUtils;
import com.dalvadex.welife.utils.UtilString;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏界面
 * 
 */
public class MyCollect extends BaseActivity {
	private CollectAdapter adapter;
	private CollectService collectService;
	private ListView lvMsg;
	private PullToRefreshScrollView svMsg;
	/**
	 * Next page to request: initLoad resets it to 1, and CollectTask increments it only after a
	 * non-empty page, so an empty reply leaves it on the same page for the next pull-up.
	 */
	private int page = 1;
	/**
	 * This one list instance is given to the adapter, so every clear or addAll must be followed by
	 * notifyDataSetChanged.
	 */
	private List<Collect> shops = new ArrayList<Collect>();
	private TextView tvOther;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		collectService = new CollectService();
		initDataView();
		initLoad();//加载列表数据
	}

	/**
	 * 初始化视图
	 */
	private void initDataView() {
		tvOther = (TextView) findViewById(R.id.tvOther);
		tvOther.setText("管理");
		tvOther.setVisibility(View.VISIBLE);
		tvOther.setOnClickListener(this);
		svMsg = (PullToRefreshScrollView) findViewById(R.id.svMsg);
		svMsg.setMode(PullToRefreshBase.Mode.BOTH);//变为双向都能刷新
		svMsg.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// When offline, the toast is shown and onRefreshComplete is called so the header
				// does not stay stuck in its refreshing state.
				if(NetUtils.isNetConn(context)){
					svMsg.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新:" + DateUtil.formatDateTime(new Date(), "yyyy-MM-dd HH:mm"));
					initLoad();//加载列表数据
				}else{
					Toast.makeText(MyCollect.this, "网络未连接，请检查网络设置", Toast.LENGTH_SHORT).show();
					svMsg.onRefreshComplete();
				}
				}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if(NetUtils.isNetConn(context)){
					// Requests the page after the last non-empty one; for example, after pages 1
					// and 2 have loaded, page is 3.
					new CollectTask().execute(page);//加载数据
				}else{
					Toast.makeText(context, "网络未连接，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
				// The footer is dismissed straight after the task starts, and onPostExecute calls
				// onRefreshComplete again when the data arrives.
				svMsg.onRefreshComplete();
				
			}

		});
		lvMsg = (ListView) findViewById(R.id.lvMsg);
		adapter = new CollectAdapter(this, shops);
		lvMsg.setAdapter(adapter);
		lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Collect shop = (Collect) adapter.getItem(position);
				Intent intent = new Intent(context,ShopDetailActivity.class);
				// Only the merchant id is passed, under the key "id".
				intent.putExtra("id", shop.merchant_id);
				startActivity(intent);
			}
		});
	}

	/**
	 * True while the selection controls are shown; initLoad sets it back to false because it
	 * rebuilds the list.
	 */
	private boolean isManaging;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tvOther:
			if (isManaging) {//管理状态
				tvOther.setText("管理");
				//隐藏选择按钮
				for(int i = 0; i < shops.size(); i++){
					// Each loaded item is marked 0 so the adapter hides its selection control;
					// items added later keep whatever is_delete they arrive with.
					shops.get(i).is_delete = 0;
				}
				adapter.notifyDataSetChanged();
				isManaging = false;
			}else {//取消状态
				tvOther.setText("取消");
				//显示选择按钮
				for(int i = 0; i < shops.size(); i++){
					shops.get(i).is_delete = 1;
				}
				adapter.notifyDataSetChanged();
				isManaging = true;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 加载数据
	 */
	private void initLoad() {
		tvOther.setText("管理");
		isManaging = false;
		page = 1;
		shops.clear();
		// Notifying right after clear stops the ListView from showing old rows while the task
		// runs.
		adapter.notifyDataSetChanged();
		showLoading();
		new CollectTask().execute(page);
	}


	class CollectTask extends AsyncTask<Integer, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			// The single parameter is the page number passed to execute.
			Map<String, Object> mapMsgs = collectService.queryCollect(params[0]);
			// A null service result becomes an empty map, so onPostExecute never receives null.
			return mapMsgs == null ? new HashMap<String, Object>() : mapMsgs;
		}

		@Override
		protected void onPostExecute(Map<String, Object> mapMsgs) {
			super.onPostExecute(mapMsgs);
			int errCode = UtilString.obj2Int(mapMsgs.get("errCode"));
			// Only errCode 1 changes the list; on any other code the list is left as it was, but
			// the loading tip and refresh indicator are still cleared below.
			if (errCode == 1) {
				// This local shadows the field, which is why the append below goes through
				// MyCollect.this.shops.
				ArrayList<Collect> shops = (ArrayList<Collect>) mapMsgs.get("shops");
				if (shops.size() > 0) {
					// Example: page 2 returns 5 items and page becomes 3; if it returns 0, the
					// toast shows and page stays 2.
					page++;
				} else {
					T.showShort(MyCollect.this, "没有符合条件的数据");
				}
				MyCollect.this.shops.addAll(shops);
				adapter.notifyDataSetChanged();
			}
			cancelErrTip();
			svMsg.onRefreshComplete();
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_my_collect;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_my_collect;
	}

}
