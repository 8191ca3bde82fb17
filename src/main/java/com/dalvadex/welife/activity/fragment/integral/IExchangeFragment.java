/*
 * Shows exchange records for three categories, chosen with three tabs, in a CustomListView inside
 * a PullToRefreshScrollView that can be pulled both ways. Pull-down and tab clicks go through
 * initLoad, which resets page, empties the list, cancels any running task and starts a fresh
 * ExchangeListTask. Pull-up starts a task for the current page without clearing the list. Each
 * task calls IntegralService.queryExchangeList with the page and type fields. When errCode is 1,
 * it appends the returned list and advances page if that list was non-empty.
 */
package com.dalvadex.welife.activity.fragment.integral;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.fragment.BaseFragment;
import com.dalvadex.welife.activity.mine.MyIntegral;
import com.dalvadex.welife.adapter.ExchangeAdapter;
import com.dalvadex.welife.custom.CustomListView;
import com.dalvadex.welife.model.Exchange;
import com.dalvadex.welife.service.IntegralService;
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

/**
 * 兑换记录
 */
public class IExchangeFragment extends BaseFragment implements OnClickListener{
	private MyIntegral context;
	private View view;
	
	private PullToRefreshScrollView svExchange;
	/**
	 * Shares the exchanges list with exchangeAdapter; the list is only changed on the UI thread,
	 * in initLoad and onPostExecute.
	 */
	private CustomListView lvExchange;
	private ExchangeAdapter exchangeAdapter;
	
	// 1:优惠券兑换、2:实物兑换、3:虚拟产品兑换
	private TextView tvUseCoupons, tvPhysicalObjects, tvVirtualProduct;
	private IntegralService integralService;
	private List<Exchange> exchanges = new ArrayList<Exchange>();
	/**
	 * Holds the most recently started task so initLoad can cancel it before a new category or
	 * refresh loads.
	 */
	private ExchangeListTask exchangeListTask;
	/**
	 * Next page to fetch: initLoad sets it to 1, and each non-empty result increments it, so two
	 * non-empty pages leave it at 3.
	 */
	private int page = 1;
	/**
	 * Category sent with every query; onClick sets it to 1, 2 or 3 before calling initLoad, and 1
	 * matches the tab treated as first.
	 */
	private int type = 1; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (MyIntegral) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.i_exchange_tab_book, container, false);
		integralService = new IntegralService();
		tvUseCoupons = (TextView) view.findViewById(R.id.tvUseCoupons);
		tvPhysicalObjects = (TextView) view.findViewById(R.id.tvPhysicalObjects);
		tvVirtualProduct = (TextView) view.findViewById(R.id.tvVirtualProduct);
		svExchange = (PullToRefreshScrollView) view.findViewById(R.id.svExchange);
		// BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
		// onPullUpToRefresh respectively.
		svExchange.setMode(Mode.BOTH);
		svExchange.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (NetUtils.isNetConn(context)) {
					// 下拉刷新
					svExchange.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新:" + DateUtil.formatDateTime(new Date(), "yyyy-MM-dd HH:mm"));
					initLoad();
				} else {
					Toast.makeText(context, "网络未连接，请检查网络设置", Toast.LENGTH_SHORT).show();
					// No task is started here, and only onPostExecute would otherwise end the
					// refresh, so this call stops the header from spinning forever.
					svExchange.onRefreshComplete();
				}
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// 上拉加载
				if (NetUtils.isNetConn(context)) {
					// The new task replaces the stored reference, so a later initLoad cancels this
					// one.
					exchangeListTask = new ExchangeListTask();
					exchangeListTask.execute(page);
				} else {
					Toast.makeText(context, "网络未连接，请检查网络设置", Toast.LENGTH_SHORT).show();
					// Ends the pull-up state because no task was started to end it.
					svExchange.onRefreshComplete();
				}
			}
		});
		lvExchange = (CustomListView) view.findViewById(R.id.lvExchange);
		// The adapter must exist before initLoad runs, since initLoad notifies it.
		exchangeAdapter = new ExchangeAdapter(context, exchanges);
		lvExchange.setAdapter(exchangeAdapter);
		tvUseCoupons.setOnClickListener(this);
		tvPhysicalObjects.setOnClickListener(this);
		tvVirtualProduct.setOnClickListener(this);
		initLoad();
		return view;
	}
	
	public void initLoad(){
		page = 1;
		// Clearing and notifying first removes the previous category's rows immediately, before
		// any response arrives.
		exchanges.clear();
		exchangeAdapter.notifyDataSetChanged();
		showLoading();
		// 取消上一个分类或上一页还在读的任务，免得它的结果加进新的列表
		if (exchangeListTask != null) {
			// With cancel(false) a running request may finish, but AsyncTask then calls
			// onCancelled instead of onPostExecute, so the stale result never reaches exchanges.
			exchangeListTask.cancel(false);
		}
		exchangeListTask = new ExchangeListTask();
		exchangeListTask.execute(page);
	}

	@Override
	public void onClick(View v) {
		// Each case shows the tapped tab as white on blue and resets the other two to dark text on
		// light grey, then sets type and reloads; tapping tvVirtualProduct, for example, sets type
		// 3 and loads page 1 of that category.
		switch (v.getId()) {
		case R.id.tvUseCoupons:
			tvUseCoupons.setTextColor(getResources().getColor(R.color.white));
			tvUseCoupons.setBackgroundColor(getResources().getColor(R.color.blue));
			tvPhysicalObjects.setTextColor(getResources().getColor(R.color.text_333));
			tvPhysicalObjects.setBackgroundColor(getResources().getColor(R.color.bg_f3f3f3));
			tvVirtualProduct.setTextColor(getResources().getColor(R.color.text_333));
			tvVirtualProduct.setBackgroundColor(getResources().getColor(R.color.bg_f3f3f3));
			type = 1;
			initLoad();
			break;
		
		case R.id.tvPhysicalObjects:
			tvPhysicalObjects.setTextColor(getResources().getColor(R.color.white));
			tvPhysicalObjects.setBackgroundColor(getResources().getColor(R.color.blue));
			tvUseCoupons.setTextColor(getResources().getColor(R.color.text_333));
			tvUseCoupons.setBackgroundColor(getResources().getColor(R.color.bg_f3f3f3));
			tvVirtualProduct.setTextColor(getResources().getColor(R.color.text_333));
			tvVirtualProduct.setBackgroundColor(getResources().getColor(R.color.bg_f3f3f3));
			type = 2;
			initLoad();
			break;
		case R.id.tvVirtualProduct:
			tvVirtualProduct.setTextColor(getResources().getColor(R.color.white));
			tvVirtualProduct.setBackgroundColor(getResources().getColor(R.color.blue));
			tvPhysicalObjects.setTextColor(getResources().getColor(R.color.text_333));
			tvPhysicalObjects.setBackgroundColor(getResources().getColor(R.color.bg_f3f3f3));
			tvUseCoupons.setTextColor(getResources().getColor(R.color.text_333));
			tvUseCoupons.setBackgroundColor(getResources().getColor(R.color.bg_f3f3f3));
			type = 3;
			initLoad();
			break;
		}
	}
	
	class ExchangeListTask extends AsyncTask<Integer, Void, java.util.Map<String, Object>>{
		@Override
		protected java.util.Map<String, Object> doInBackground(Integer... params) {
			java.util.Map<String, Object> map;
			// page and type are read from the fields on the background thread, not from the
			// execute argument.
			map = integralService.queryExchangeList(page, type);
			if(map == null){
				// Replacing null with an empty map means onPostExecute always gets a map to read
				// from.
				map = new HashMap<String,Object>();
			}
			return map;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(java.util.Map<String, Object> result) {
			super.onPostExecute(result);
			// Only errCode 1 changes the list; any other value keeps the rows already shown and
			// just hides the tip and ends the refresh.
			if(UtilString.obj2Int(result.get("errCode")) == 1){
				ArrayList<Exchange> exchangeList = (ArrayList<Exchange>) result.get("exchanges");
				// An empty list leaves page unchanged, so the next pull-up asks for the same page
				// again.
				if(exchangeList.size() > 0){
					page++;
				} else {
					T.showShort(getActivity(), "没有符合条件的数据");
				}
				exchanges.addAll(exchangeList);
				exchangeAdapter.notifyDataSetChanged();
			}
			cancelErrTip();
			// Ends whichever pull state started this task.
			svExchange.onRefreshComplete();
		}
	}
	
	protected void showLoading(){
		/** 显示加载动画 */
		llErrorTip = (RelativeLayout) view.findViewById(R.id.llErrorTip);
		ivErrorTip = (ImageView) view.findViewById(R.id.ivErrorTip);
		ivErrorTip.startAnimation(Tools.runAnim());
		llErrorTip.setVisibility(View.VISIBLE);
	}
	
	protected void cancelErrTip(){
		/** 隐藏加载提示控件 */
		llErrorTip = (RelativeLayout) view.findViewById(R.id.llErrorTip);
		llErrorTip.setVisibility(View.GONE);
	}
}
