/*
 * Shows a paged list of shops near the user inside a pull-to-refresh scroll view, filtered by
 * city, region, shop class and sort order. Picking a filter stores its id in a query field and
 * calls initLoad. initLoad resets the page counter and the shared shops list, then starts a
 * NearbyTask for page 1; pulling up instead starts a NearbyTask for the current page. NearbyTask
 * runs the query off the main thread, appends the results to shops (the same list the adapter
 * reads) and advances page only when rows came back.
 */
package com.dalvadex.welife.activity.fragment.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.MainActivity;
import com.dalvadex.welife.activity.fragment.BaseFragment;
import com.dalvadex.welife.activity.shop.SearchShopAcivity;
import com.dalvadex.welife.activity.shop.SelectCity;
import com.dalvadex.welife.activity.shop.ShopDetailActivity;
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
import com.dalvadex.welife.tools.Tools;
import com.dalvadex.welife.utils.DateUtil;
import com.dalvadex.welife.utils.NetUtils;
import com.dalvadex.welife.utils.UtilString;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearbyFragment extends BaseFragment{
	private View view;
	
	//标题
	private TextView topTitle;
	
	//筛选栏
	private ExpandTabView expandTabView;
	/**
	 * Holds the three filter views in tab order; getPosition maps a view back to its index here,
	 * and that index must match the title indexes 0 to 2 set in initFilter.
	 */
	private List<View> tabView = new ArrayList<View>();
	private ViewShopRegion shopRegion;
	private ViewShopClass shopClass;
	private ViewShopSort shopSort;
	
	//内容区域
	private PullToRefreshScrollView svNearby;
	private ListView lvNearby;
	private NearbyAdapter adapter;
	private NearbyService nearbyService;
	
	//选择城市区域
	private TextView tvCity;
	
	//查询条件
	private Long cityId = 52L;
	private Long regionId = 0L;
	private Long classId = 0L;
	private int sortId = 10;
	private List<Shop> shops = new ArrayList<Shop>();
	/**
	 * Next page to request. initLoad resets it to 1, and NearbyTask increments it only after a
	 * non-empty page, so a pull-up after an empty page asks for the same page again.
	 */
	private int page = 1;
	/**
	 * Latest task started. initLoad cancels it before starting a new one, and a cancelled
	 * AsyncTask never reaches onPostExecute, so results for old filters are not appended.
	 */
	private NearbyTask task;// 当前条件的查询
	private String keyword = "";
	private long province_id;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (MainActivity)getActivity();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.tab_nearby, container, false);
    	// The order of the init calls matters: initListener attaches to the filter views created
    	// in initFilter, and initLoad needs the adapter and svNearby from initDataView as well as
    	// nearbyService.
    	initFragment();  //初始化界面
    	initCity();      //初始化城市选择
    	initFilter();    //初始化筛选框
    	initListener();   //初始化监听
    	initDataView();   //初始化内容区域
    	nearbyService = new NearbyService();
    	
   	 	// Without a connection no task is started, so the refresh indicator is completed and the
   	 	// loading tip is hidden right away.
   	 	boolean isNet = NetUtils.isNetConn(context);
    	if(isNet){
    		initLoad();   //初始化内容区域数据加载
    	}else{
    		Toast.makeText(context, "网络未连接，请检查网络设置", Toast.LENGTH_SHORT).show();
    		svNearby.onRefreshComplete();
            cancelErrTip();
    	}

        return view;
    }

	private void initDataView() {
		svNearby = (PullToRefreshScrollView) view.findViewById(R.id.svNearby);
    	// BOTH enables pull-down, which reloads from page 1 with the current filters, and pull-up,
    	// which loads the next page.
    	svNearby.setMode(PullToRefreshBase.Mode.BOTH);
        svNearby.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				boolean isNet = NetUtils.isNetConn(context); // 检查网络
	            if (isNet) {
	                // 显示最后更新的时间
	            	svNearby.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新:"+DateUtil.formatDateTime(new Date(), "yyyy-MM-dd HH:mm"));
	                initLoad();
	            } else {
	                Toast.makeText(context, "网络未连接，请检查网络设置", Toast.LENGTH_SHORT).show();
	                svNearby.onRefreshComplete();
	            }
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				boolean isNet = NetUtils.isNetConn(context); // 检查网络
				if(isNet){
					// Requests the current page without clearing shops, so the result is appended
					// below the rows already listed; initLoad is not used here because it would
					// reset page to 1.
					task = (NearbyTask) new NearbyTask().execute(page);
				}else{
					Toast.makeText(context, "网络未连接，请检查网络设置", Toast.LENGTH_SHORT).show();
					svNearby.onRefreshComplete();
				}
			}
			
		});
        
        lvNearby = (ListView) view.findViewById(R.id.lvNearby);
        adapter = new NearbyAdapter(context, shops);
        lvNearby.setAdapter(adapter);
        
        //内容区域监听
        lvNearby.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter is backed by shops, so position indexes the same rows NearbyTask
				// appended; only the shop id is passed to the detail screen.
				Shop shop = (Shop) adapter.getItem(position);
				Intent intent = new Intent(context, ShopDetailActivity.class);
				intent.putExtra("id", shop.getId());
				startActivity(intent);
			}
		});
	}

	private void initLoad() {
		page = 1;
		// Clearing and notifying before the request empties the list at once, so rows from the
		// previous filter are not shown while the new query runs.
		shops.clear();
		adapter.notifyDataSetChanged();
		showLoading();     //显示进度条
		if (task != null) task.cancel(false);  //旧条件的查询不再显示
		task = (NearbyTask) new NearbyTask().execute(page);
	}

	private void initFragment() {
		//标题
		topTitle = (TextView) view.findViewById(R.id.topTitle);
		view.findViewById(R.id.btnOpen).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,SearchShopAcivity.class));
			}
		});
	}

	private void initCity() {
		// SP_GPS_CITY is rewritten on each view creation with the city held by App, or 北京市 when
		// that is null; the label then prefers a stored SP_SEL_CITY over it.
		String gpsCity = App.getInstance().city;   //本地城市
		if(SPTools.contains(context, "SP_GPS_CITY")){
			SPTools.remove(context, "SP_GPS_CITY");
		}
		SPTools.put(context, "SP_GPS_CITY", (gpsCity == null)?"北京市":gpsCity);
		
		if(SPTools.contains(context, "SP_SEL_CITY"))gpsCity = SPTools.get(context, "SP_SEL_CITY", "北京市").toString();
		
		//城市
		tvCity = (TextView) view.findViewById(R.id.tvCity);
		tvCity.setText(gpsCity);
		// Captured once here, so the selection screen receives the city shown when the view was
		// built.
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
		if(SPTools.contains(context, "SP_SEL_CITY_ID"))
			cityId = (Long) SPTools.get(context, "SP_SEL_CITY_ID", 52L);
		// The region view is built for cityId, so cityId has to be resolved from preferences
		// before this line.
		shopRegion = new ViewShopRegion(context,cityId);
		shopClass = new ViewShopClass(context);
		shopSort = new ViewShopSort(context);
		
		expandTabView = (ExpandTabView) view.findViewById(R.id.shopExpandtab);
		tabView.add(shopRegion);
		tabView.add(shopClass);
		tabView.add(shopSort);
		// Placeholder titles, one per tab in tabView order; the setTitle calls below then
		// overwrite them with each view's own display name.
		List<City> tabArray = new ArrayList<City>();
		tabArray.add(new City(0L,"全城"));
		tabArray.add(new City(0L,"全部分类"));
		tabArray.add(new City(0L,"离我最近"));
		
		expandTabView.setValue(tabArray, tabView);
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
			public void getValue(int id, String showText) {
				sortId = id;
				onRefresh(shopSort, showText);
			}
		});
	}
	
	/**
	 * Each filter listener ends here. The tab title is replaced only when the chosen text differs,
	 * then the list reloads from page 1 with the updated query fields.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPosition(view);
		// position is -1 when the view is not in tabView, and the title is then left as it is.
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		initLoad();
    }
    
    /**
     * Compares by reference, so only the exact view instances added in initFilter match.
     */
    private int getPosition(View tView) {
        for (int i = 0; i < tabView.size(); i++) {
            if (tabView.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

	//进度条显示
	protected void showLoading() {
    	llErrorTip = (RelativeLayout) view.findViewById(R.id.llErrorTip);
		ivErrorTip = (ImageView) view.findViewById(R.id.ivErrorTip);
		ivErrorTip.startAnimation(Tools.runAnim());
		llErrorTip.setVisibility(View.VISIBLE);
	}
    
    //取消进度条显示
    protected void cancelErrTip() {
    	llErrorTip = (RelativeLayout) view.findViewById(R.id.llErrorTip);
    	llErrorTip.setVisibility(View.GONE);
    }
    
    class NearbyTask extends AsyncTask<Integer, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			Map<String, Object> map = nearbyService.queryNearbyList(params[0], keyword, classId,province_id, cityId, regionId, sortId, App.getInstance().lng, App.getInstance().lat);
			// A null service result becomes an empty map, so onPostExecute can call result.get
			// without a null check.
			return (map == null)?new HashMap<String, Object>():map;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int errCode = UtilString.obj2Int(result.get("errCode"));
			// Only errCode 1 adds rows. For any other code the list stays as it was, but the
			// loading tip and refresh indicator are still closed below.
			if(errCode == 1){
				//获取成功
				@SuppressWarnings("unchecked")
				ArrayList<Shop> shopList = (ArrayList<Shop>) result.get("shops");
				// Example: after initLoad, page is 1. A page with 10 shops makes it 2, so the next
				// pull-up requests page 2. If that page is empty, page stays 2 and the no-data
				// toast is shown.
				if(shopList.size() > 0){
					page++;
				}
				else
				{
					T.showShort(context, "没有符合条件的数据");
				}
				shops.addAll(shopList);
				adapter.notifyDataSetChanged();
			}
			cancelErrTip();   //关闭进度条显示
			svNearby.onRefreshComplete();
		}
		
	}
}
