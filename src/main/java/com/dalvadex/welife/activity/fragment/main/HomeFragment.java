/*
 * Builds the home tab: the city label, a banner pager, a category grid and a recommended-shop list
 * inside a pull-to-refresh scroll view. onCreateView inflates and wires the views. onViewCreated
 * then starts BannerTask and the first HomeTask page, but only when the network is up. Pulling
 * down reloads the banners and restarts the list at page 1. Pulling up fetches the page held in
 * page. HomeTask appends the returned shops to the shops list that the adapter shares and advances
 * page only when a page is not empty. Every load ends by closing the refresh state.
 */
package com.dalvadex.welife.activity.fragment.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.MainActivity;
import com.dalvadex.welife.activity.account.Login;
import com.dalvadex.welife.activity.fragment.BaseFragment;
import com.dalvadex.welife.activity.shop.CommonShopListActivity;
import com.dalvadex.welife.activity.shop.HotOffersActivity;
import com.dalvadex.welife.activity.shop.SearchShopAcivity;
import com.dalvadex.welife.activity.shop.SelectCity;
import com.dalvadex.welife.activity.shop.ShopDetailActivity;
import com.dalvadex.welife.adapter.HomeShopAdapter;
import com.dalvadex.welife.adapter.HomeTypeAdapter;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.model.Banner;
import com.dalvadex.welife.model.Shop;
import com.dalvadex.welife.service.HomeService;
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

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Root of the inflated layout. initCity and initFragment look up widgets through it, so they
	 * must run after the inflate in onCreateView.
	 */
	private View view;

	// 城市
	private TextView tvCity;
	/**
	 * Shown in tvCity and handed to SelectCity as "selCity".
	 */
	private String city;

	// 广告
	private ViewPager advPager;
	/**
	 * Filled only by BannerTask. BannerAdapter reads this list directly, so clearing and refilling
	 * it, then notifying, is how the pager changes.
	 */
	private List<Banner> banners = new ArrayList<Banner>();

	// 分类
	private GridView cgvType;

	// 推荐商家
	private PullToRefreshScrollView svHome;
	private ListView lvHome;
	private HomeShopAdapter adapter;
	/**
	 * The same list object goes to HomeShopAdapter and, on the hot-offers tap, into the intent. It
	 * is only cleared and appended, never reassigned, so the adapter keeps seeing it.
	 */
	private ArrayList<Shop> shops = new ArrayList<Shop>();
	/**
	 * Next page to request. initLoad resets it to 1, and a page that returns at least one shop
	 * increments it: after pages 1 and 2 both return shops it is 3, and a pull up asks for page 3.
	 */
	private int page = 1;
	/**
	 * Latest HomeTask started, kept so initLoad can cancel one that is still running.
	 */
	private HomeTask task;// 当前的查询

	private HomeService homeService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host activity to be MainActivity; any other host throws
		// ClassCastException here.
		context = (MainActivity) getActivity();
		homeService = new HomeService();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.tab_home, container, false);
		initCity();
		initFragment();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Offline start only shows a toast; the list stays empty until a pull down succeeds.
		if (NetUtils.isNetConn(context)) {
			new BannerTask().execute();
			initLoad();
		} else {
			Toast.makeText(context, "网络未连接，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	// 当前城市：选择的城市，否则定位城市
	private void initCity() {
		// Precedence runs from the located city, to "北京市" when no location has arrived, to a saved
		// selection in SPTools, which overrides both.
		city = App.getInstance().city;
		if (city == null) city = "北京市";
		if (SPTools.contains(context, "SP_SEL_CITY")) city = SPTools.get(context, "SP_SEL_CITY", "北京市").toString();
		tvCity = (TextView) view.findViewById(R.id.tvCity);
		tvCity.setText(city);
		tvCity.setOnClickListener(this);
	}

	private void initFragment() {
		view.findViewById(R.id.search_rl).setOnClickListener(this);
		view.findViewById(R.id.sign_iv).setOnClickListener(this);
		view.findViewById(R.id.layoutHot).setOnClickListener(this);

		advPager = (ViewPager) view.findViewById(R.id.adv_pager);
		// The pager starts with zero pages; BannerTask fills banners and notifies later.
		advPager.setAdapter(new BannerAdapter());

		// 分类
		cgvType = (GridView) view.findViewById(R.id.cgvType);
		cgvType.setAdapter(new HomeTypeAdapter(context));
		cgvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(context, CommonShopListActivity.class);
				// Passes the tapped category's position and the label text read from that cell's
				// tvType.
				intent.putExtra("parentPosition", position);
				intent.putExtra("parentName", ((TextView) v.findViewById(R.id.tvType)).getText().toString());
				startActivity(intent);
			}
		});

		// 推荐商家
		lvHome = (ListView) view.findViewById(R.id.lvHome);
		adapter = new HomeShopAdapter(context, shops);
		lvHome.setAdapter(adapter);
		lvHome.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Shop shop = (Shop) adapter.getItem(position);
				Intent intent = new Intent(context, ShopDetailActivity.class);
				intent.putExtra("id", shop.getId());
				startActivity(intent);
			}
		});

		svHome = (PullToRefreshScrollView) view.findViewById(R.id.svHome);
		// BOTH enables pull down (full reload) and pull up (next page).
		svHome.setMode(PullToRefreshBase.Mode.BOTH);
		svHome.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (NetUtils.isNetConn(context)) {
					// The last-updated label changes only when a reload actually starts.
					svHome.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新:" + DateUtil.formatDateTime(new Date(), "yyyy-MM-dd HH:mm"));
					new BannerTask().execute();
					initLoad();
				} else {
					Toast.makeText(context, "网络未连接，请检查网络设置", Toast.LENGTH_SHORT).show();
					// Ends the refresh animation, otherwise the header would stay in its
					// refreshing state.
					svHome.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (NetUtils.isNetConn(context)) {
					// Does not reset page or clear shops, so the result is appended after the rows
					// already shown.
					task = (HomeTask) new HomeTask().execute(page);
				} else {
					Toast.makeText(context, "网络未连接，请检查网络设置", Toast.LENGTH_SHORT).show();
					svHome.onRefreshComplete();
				}
			}
		});
	}

	private void initLoad() {
		// Reset page, clear the list and notify before the new task starts, so old rows disappear
		// at once. cancel(false) lets the old background call finish, but AsyncTask then skips its
		// onPostExecute, so a stale page is never appended to the new list.
		page = 1;
		shops.clear();
		adapter.notifyDataSetChanged();
		showLoading();
		if (task != null) task.cancel(false);// 之前的查询不再显示
		task = (HomeTask) new HomeTask().execute(page);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tvCity:// 选择城市
			intent = new Intent(context, SelectCity.class);
			intent.putExtra("item", 0);
			intent.putExtra("selCity", city);
			startActivity(intent);
			break;
		case R.id.search_rl:// 搜索
			startActivity(new Intent(context, SearchShopAcivity.class));
			break;
		case R.id.sign_iv:// 签到
			// Stored in the member field that SignTask passes to doSign; without a login the user
			// is sent to Login instead.
			member = App.getInstance().getMember();
			if (member == null) {
				startActivity(new Intent(context, Login.class));
			} else {
				new SignTask().execute();
			}
			break;
		case R.id.layoutHot:// 热门优惠
			intent = new Intent(context, HotOffersActivity.class);
			// Passes only the shops loaded so far, i.e. whatever pages have arrived.
			intent.putExtra("shopList", shops);
			startActivity(intent);
			break;
		}
	}

	/** 推荐商家 */
	class HomeTask extends AsyncTask<Integer, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			// Asks for 10 shops per page. lng and lat are App's double fields, which stay 0.0
			// until a location fix arrives.
			Map<String, Object> map = homeService.queryHomeList(params[0], 10, App.getInstance().lng, App.getInstance().lat);
			// A null service result becomes an empty map, so onPostExecute always has a map to
			// read from.
			return (map == null) ? new HashMap<String, Object>() : map;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// Only errCode 1 changes data; any other result still clears the tip and ends the
			// refresh below.
			if (UtilString.obj2Int(result.get("errCode")) == 1) {
				List<Shop> list = (List<Shop>) result.get("shops");
				// An empty page leaves page unchanged, so the next pull up asks for the same page
				// again.
				if (list.size() > 0) {
					page++;
				} else {
					T.showShort(context, "没有更多商家了");
				}
				shops.addAll(list);
				adapter.notifyDataSetChanged();
			}
			if (getView() != null) cancelErrTip();// 离开后页面已销毁，没有提示可关
			// Runs for success and failure alike, so the pull-to-refresh header always closes.
			svHome.onRefreshComplete();
		}
	}

	/** 广告 */
	class BannerTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> map = homeService.queryBannerList();
			return (map == null) ? new HashMap<String, Object>() : map;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if (UtilString.obj2Int(result.get("errCode")) == 1) {
				// Replaces rather than appends, so repeated pull downs do not duplicate banners.
				banners.clear();
				banners.addAll((List<Banner>) result.get("banners"));
				advPager.getAdapter().notifyDataSetChanged();
			}
		}
	}

	/** 签到 */
	class SignTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			return homeService.doSign(member);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			Object info = result.get("info");
			// Shows the server's info text, or the fallback message when there is none.
			T.showShort(context, info == null ? "签到失败" : info.toString());
		}
	}

	/** 广告图片 */
	class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return banners.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object object) {
			// Each page's key object is its ImageView itself, as returned by instantiateItem.
			return v == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The image loads asynchronously into the new view with the shared display options.
			imageLoader.displayImage(banners.get(position).getPicture(), iv, options);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes ViewPager drop and recreate every page on notifyDataSetChanged,
			// so refreshed banners replace the old images.
			return POSITION_NONE;
		}
	}

}
