/*
 * Shop search screen. Tapping the search text captures the keyword, resets paging, cancels any
 * running SearchTask and fetches page 1. A pull up on the scroll view fetches the next page of the
 * same keyword. SearchTask appends the results to the list shared with NearbyAdapter and advances
 * page only when a page is not empty. Tapping a row opens ShopDetailActivity for that shop.
 */
package com.dalvadex.welife.activity.shop;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.adapter.NearbyAdapter;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.model.Shop;
import com.dalvadex.welife.service.NearbyService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.NetUtils;
import com.dalvadex.welife.utils.UtilString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索商家
 */
public class SearchShopAcivity extends BaseActivity {

	private EditText etSearch;
	private PullToRefreshScrollView svNearby;
	private ListView lvNearby;
	private NearbyAdapter adapter;
	private List<Shop> shops = new ArrayList<Shop>();
	private NearbyService nearbyService;
	/**
	 * Captured when search is tapped, not read live from the EditText, so pull-up pages continue
	 * the same search even if the text is edited afterwards.
	 */
	private String keyword = "";
	private SearchTask searchTask;
	/**
	 * Next page to request; reset to 1 on each new search.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		nearbyService = new NearbyService();

		etSearch = (EditText) findViewById(R.id.search_et);
		findViewById(R.id.search_text).setOnClickListener(this);

		svNearby = (PullToRefreshScrollView) findViewById(R.id.svNearby);
		// Only pulling from the end is enabled; the pull-down handler just ends the refresh state.
		svNearby.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		svNearby.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				svNearby.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull up before any search runs with the empty keyword and page 1.
				if (NetUtils.isNetConn(context)) {
					searchTask = new SearchTask();
					searchTask.execute(page);
				} else {
					Toast.makeText(context, "网络未连接，请检查网络设置", Toast.LENGTH_SHORT).show();
					svNearby.onRefreshComplete();
				}
			}
		});

		lvNearby = (ListView) findViewById(R.id.lvNearby);
		adapter = new NearbyAdapter(context, shops);
		lvNearby.setAdapter(adapter);
		lvNearby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Shop shop = (Shop) adapter.getItem(position);
				Intent intent = new Intent(context, ShopDetailActivity.class);
				intent.putExtra("id", shop.getId());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_text) {// 搜索
			// The keyboard is hidden before the network check, so it closes even when offline.
			hideInput(context, etSearch);
			if (NetUtils.isNetConn(context)) {
				// Trimmed only; an empty string is still sent as the keyword.
				keyword = etSearch.getText().toString().trim();
				page = 1;
				shops.clear();
				adapter.notifyDataSetChanged();
				showLoading();
				// 取消还在读的上一次搜索或上一页，免得它的结果加进新的列表
				if (searchTask != null) {
					searchTask.cancel(false);
				}
				searchTask = new SearchTask();
				searchTask.execute(page);
			} else {
				T.showShort(context, "网络未连接，请检查网络设置");
			}
		}
	}

	class SearchTask extends AsyncTask<Integer, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			// Sends fixed 0 values for the five numeric arguments after the keyword, plus App's
			// coordinates, which are 0.0 until a location fix arrives.
			Map<String, Object> map = nearbyService.querySearchList(params[0], keyword, 0, 0, 0, 0, 0, App.getInstance().lng, App.getInstance().lat);
			return (map == null) ? new HashMap<String, Object>() : map;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if (UtilString.obj2Int(result.get("errCode")) == 1) {
				List<Shop> list = (List<Shop>) result.get("shops");
				// An empty page leaves page unchanged and shows a no-results toast.
				if (list.size() > 0) {
					page++;
				} else {
					T.showShort(context, "没有符合条件的数据");
				}
				shops.addAll(list);
				adapter.notifyDataSetChanged();
			}
			// Clears the loading tip and the refresh state whether or not the request succeeded.
			cancelErrTip();
			svNearby.onRefreshComplete();
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_search_shop;
	}

	@Override
	protected int activityLabel() {
		return R.string.app_name;
	}

}
