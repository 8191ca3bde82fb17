/*
 * Lists shops filtered by three tab views (region, class, sort) and loads them in pages through
 * NearbyTask. Each task calls NearbyService.queryNearbyList with the page, keyword, classId,
 * province_id, cityId, regionId and sortId fields, plus App's lng and lat. Choosing a filter
 * stores its id in the matching field, updates that tab's title and calls initLoad, which cancels
 * any pending task and restarts at page 1. A pull-up appends the page held in page, and tapping a
 * row opens ShopDetailActivity with the shop id. Nothing loads in onCreate, so the list stays
 * empty until a pull or a filter choice.
 */
package com.dalvadex.welife.activity.shop;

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
import com.dalvadex.welife.adapter.NearbyAdapter;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.custom.expaned.ExpandTabView;
import com.dalvadex.welife.custom.expaned.ViewShopClass;
import com.dalvadex.welife.custom.expaned.ViewShopRegion;
import com.dalvadex.welife.custom.expaned.ViewShopSort;
import com.dalvadex.welife.model.City;
import com.dalvadex.welife.model.Shop;
import com.dalvadex.welife.service.NearbyService;
import com.dalvadex.welife.tools.SPTools;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.DateUtil;
import com.dalvadex.welife.utils.NetUtils;
import com.dalvadex.welife.utils.UtilString;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonShopListActivity extends BaseActivity {

	private ExpandTabView expandTabView;
	private ViewShopRegion shopRegion;
	private ViewShopClass shopClass;
	private ViewShopSort shopSort;

	private List<View> tabView = new ArrayList<View>();
	private TextView tvCity;
	/**
	 * The default city id. initFilter replaces it with the stored SP_SEL_CITY_ID when that key
	 * exists.
	 */
	private Long cityId = 52L;
	private Long regionId = 0L;
	public  Long classId = 0L;
	/**
	 * Nothing in this class assigns it, so every query sends its default of 0.
	 */
	private long province_id;
	/**
	 * The default sort value, replaced by whatever the sort tab reports on selection.
	 */
	private int sortId = 10;

	private PullToRefreshScrollView svNearby;
	private ListView lvNearby;
	private List<Shop> shops = new ArrayList<Shop>();
	private NearbyTask nearbyTask;
	/**
	 * The next page to fetch. It is reset to 1 by initLoad and incremented only when a page
	 * returns shops.
	 */
	private int page = 1;
	private NearbyAdapter adapter;
	private NearbyService nearbyService;
	private String keyword = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The order matters. initFilter creates the tab views and reads cityId for the region
		// view, and initListener attaches to those views, so it must come after initFilter.
		initFragment();
		initCity();
		initFilter();
		initListener();
		initDataView();
		nearbyService = new NearbyService();

		// Hides the city label set up by initCity and the open button, and shows the back control.
		findViewById(R.id.tvCity).setVisibility(View.GONE);
		findViewById(R.id.topBack).setVisibility(View.VISIBLE);
		findViewById(R.id.btnOpen).setVisibility(View.GONE);

		// parentName replaces the title of tab index 1, the class tab, after initFilter set it
		// from shopClass.getShowName.
		position = getIntent().getIntExtra("parentPosition", 0);
		String parentName = getIntent().getStringExtra("parentName");
		expandTabView.setTitle(parentName, 1);
	}

	private void initDataView() {
		svNearby = (PullToRefreshScrollView) findViewById(R.id.svNearby);
		svNearby.setMode(PullToRefreshBase.Mode.BOTH);
		svNearby.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (NetUtils.isNetConn(context)) {
					svNearby.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新:" + DateUtil.formatDateTime(new Date(), "yyyy-MM-dd HH:mm"));
					initLoad();
				} else {
					Toast.makeText(context, "网络未连接，请检查网络设置", Toast.LENGTH_SHORT).show();
					svNearby.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (NetUtils.isNetConn(context)) {
					// Kept in the field so a later initLoad can cancel this page load if it is
					// still pending.
					nearbyTask = new NearbyTask();
					nearbyTask.execute(page);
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Shop shop = (Shop) adapter.getItem(position);
				Intent intent = new Intent(context, ShopDetailActivity.class);
				intent.putExtra("id", shop.getId());
				startActivity(intent);
			}
		});

	}

	class NearbyTask extends AsyncTask<Integer, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			// App's lng and lat are read when the task runs on the background thread, not when it
			// was created.
			Map<String, Object> map = nearbyService.queryNearbyList(params[0], keyword, classId, province_id, cityId, regionId, sortId, App.getInstance().lng, App.getInstance().lat);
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
				// Cast to ArrayList, so the service must put an ArrayList under the shops key.
				ArrayList<Shop> list = (ArrayList<Shop>) result.get("shops");
				if (list.size() > 0) {
					// Same paging rule as page: only a non-empty result moves to the next page.
					page++;
				} else {
					T.showShort(CommonShopListActivity.this, "没有符合条件的数据");
				}
				shops.addAll(list);
				adapter.notifyDataSetChanged();
			}
			cancelErrTip();
			svNearby.onRefreshComplete();
		}

	}

	/**
	 * Restarts the listing for the current filter fields. It empties the list, cancels the pending
	 * task and starts page 1. Both the pull-down and every filter selection use it.
	 */
	public void initLoad() {
		page = 1;
		shops.clear();
		adapter.notifyDataSetChanged();
		showLoading();
		// 取消还在读的上一页或上一次筛选，免得它的结果加进新的列表
		if (nearbyTask != null) {
			// With false the running request is not interrupted, but AsyncTask calls onCancelled
			// instead of onPostExecute for it, so its shops are never added.
			nearbyTask.cancel(false);
		}
		nearbyTask = new NearbyTask();
		nearbyTask.execute(page);
	}

	/**
	 * Set from the parentPosition extra, default 0; the local variable of the same name in
	 * onRefresh shadows it.
	 */
	public int position;

	private void initFragment() {
		topTitle = (TextView) findViewById(R.id.topTitle);
		topTitle.setText("商户");
	}

	/**
	 * Always rewrites SP_GPS_CITY with App's city, or the Beijing name when that city is null. The
	 * label then prefers a stored SP_SEL_CITY, and a click opens SelectCity with item 1 and the
	 * shown name.
	 */
	private void initCity() {
		String gpsCity = App.getInstance().city;

		if (SPTools.contains(context, "SP_GPS_CITY")) {

			SPTools.remove(context, "SP_GPS_CITY");

		}
		SPTools.put(context, "SP_GPS_CITY", gpsCity == null ? "北京市" : gpsCity);
		if (SPTools.contains(context, "SP_SEL_CITY")) {
			gpsCity = SPTools.get(context, "SP_SEL_CITY", "北京市").toString();

		}
		tvCity = (TextView) findViewById(R.id.tvCity);
		tvCity.setText(gpsCity);
		// gpsCity is reassigned above, so the anonymous listener needs this final copy to capture
		// the value.
		final String city = gpsCity;
		tvCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SelectCity.class);
				intent.putExtra("item", 1);
				intent.putExtra("selCity", city);
				startActivity(intent);
			}
		});
	}

	private void initFilter() {
		if (SPTools.contains(context, "SP_SEL_CITY_ID")) {
			// The cast requires the stored value to be a Long. It must be read before
			// ViewShopRegion is built, because the region view receives cityId.
			cityId = (Long) SPTools.get(context, "SP_SEL_CITY_ID", 52L);
		}
		shopRegion = new ViewShopRegion(context, cityId);
		shopClass = new ViewShopClass(context);
		shopSort = new ViewShopSort(context);
		expandTabView = (ExpandTabView) findViewById(R.id.shopExpandtab);

		tabView.add(shopRegion);
		tabView.add(shopClass);
		tabView.add(shopSort);

		// Three placeholder City entries with id 0 give the initial tab labels: whole city, all
		// categories and nearest. The setTitle calls that follow then replace them with each
		// view's getShowName.
		List<City> tempCity = new ArrayList<City>();
		tempCity.add(new City(0L, "全城"));
		tempCity.add(new City(0L, "全部分类"));
		tempCity.add(new City(0L, "离我最近"));

		expandTabView.setValue(tempCity, tabView);
		expandTabView.setTitle(shopRegion.getShowName(), 0);
		expandTabView.setTitle(shopClass.getShowName(), 1);
		expandTabView.setTitle(shopSort.getShowName(), 2);
	}

	private void initListener() {
		shopRegion.setOnSelectListener(new ViewShopRegion.OnSelectListener() {
			@Override
			public void getValue(Long id, String showText) {
				regionId = id;
				onRefresh(shopRegion, showText);
			}
		});
		shopClass.setOnSelectListener(new ViewShopClass.OnSelectListener() {
			@Override
			public void getValue(long id, String showText) {
				classId = id;
				onRefresh(shopClass, showText);
			}

		});
		shopSort.setOnSelectListener(new ViewShopSort.OnSelectListener() {

			@Override
			public void getValue(int sortId, String showText) {
				// The parameter sortId shadows the field, so the qualified this is needed to store
				// the chosen value.
				CommonShopListActivity.this.sortId = sortId;
				onRefresh(shopSort, showText);
			}
		});
	}

	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPosition(view);
		// The title is set only when the view is one of the tabs and the text differs. For
		// example, a shopSort choice maps to position 2.
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		initLoad();
	}

	/**
	 * Compares by identity against the three views in tabView and returns -1 for any other view,
	 * which makes onRefresh skip the title update.
	 */
	private int getPosition(View tView) {
		for (int i = 0; i < tabView.size(); i++) {
			if (tabView.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected int layoutResID() {
		return R.layout.tab_nearby;
	}

	@Override
	protected int activityLabel() {
		return R.string.user_comment;
	}

}
