/*
 * Lists the member's coupons in a pull-to-refresh XListView, fetched page by page from
 * VoucherService.queryVouchers with the current member, the fixed type 2 and the page counter. The
 * first load starts from initList, but only when App holds a member. onRefresh resets page to 1
 * and clears isLoad so the next result replaces the list; onLoadMore sets isLoad so results are
 * appended. Each finished VoucherTask merges its result into the vouchers list shared with the
 * adapter and advances page only when a non-empty page came back.
 */
package com.dalvadex.welife.activity.fragment.coupons;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.fragment.BaseFragment;
import com.dalvadex.welife.activity.mine.MyCoupons;
import com.dalvadex.welife.adapter.VoucherAdapter;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.custom.xlistview.XListView;
import com.dalvadex.welife.custom.xlistview.XListView.IXListViewListener;
import com.dalvadex.welife.model.Voucher;
import com.dalvadex.welife.service.VoucherService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.tools.Tools;
import com.dalvadex.welife.utils.DateUtil;
import com.dalvadex.welife.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表页面
 */
public class SpecificFragment extends BaseFragment implements IXListViewListener{
	/**
	 * Cast from the hosting activity in onCreate, so this fragment must be hosted by MyCoupons or
	 * it throws ClassCastException.
	 */
	private MyCoupons context;
	private View view;
	
	private XListView xlvVoucher;
	private VoucherAdapter adapter;
	
	private VoucherService voucherService;
	/**
	 * Shared with the adapter and changed only in onPostExecute on the UI thread.
	 */
	private List<Voucher> vouchers = new ArrayList<Voucher>();
	/**
	 * Passed unchanged to every queryVouchers call; nothing in this class changes it.
	 */
	private int type = 2;
	private int page = 1;
	
	/**
	 * True appends the next result, false replaces the list; onRefresh and onLoadMore set it
	 * before starting a task.
	 */
	private boolean isLoad = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (MyCoupons) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_my_voucher, container, false);
		// The member is read each time the view is created, before initList decides whether to
		// load.
		member = App.getInstance().getMember();
		voucherService = new VoucherService();
		initList();
		return view;
	}
	
	/**
	 * 初始化控件及数据
	 */
	private void initList(){
		xlvVoucher = (XListView) view.findViewById(R.id.xlvVoucher);
		// Enables the pull-up footer that triggers onLoadMore.
		xlvVoucher.setPullLoadEnable(true);
		adapter = new VoucherAdapter(context, vouchers, 1);
		xlvVoucher.setAdapter(adapter);
		xlvVoucher.setXListViewListener(this);
		
		// Without a member, no initial request is made and the list stays empty until the user
		// refreshes.
		if(member != null){
			showLoading();
			new VoucherTask().execute(page);
		}
	}

	/**
	 * 下拉刷新
	 */
	public void onRefresh() {
		if(NetUtils.isNetConn(context)){
			isLoad = false;
			// Restarting at page 1 together with isLoad false makes the next result replace
			// everything shown.
			page = 1;
			showLoading();
			new VoucherTask().execute(page);
		} else {
			T.showShort(context, "网络未连接，请检查网络设置");
		}
	}
	
	/**
	 * 上拉加载
	 */
	public void onLoadMore() {
		if(NetUtils.isNetConn(context)){
			isLoad = true;
			// Keeps page, so this requests the page following the last non-empty one.
			new VoucherTask().execute(page);
		} else {
			T.showShort(context, "网络未连接，请检查网络设置");
		}
	}
	
	/**
	 * Ends both pull states, because either gesture may have started the finished task.
	 */
	private void onLoad(){
		xlvVoucher.stopRefresh();
		xlvVoucher.stopLoadMore();
		xlvVoucher.setRefreshTime(DateUtil.getCurrentTime());
	}
	
	class VoucherTask extends AsyncTask<Integer, Void, List<Voucher>>{
		@Override
		protected List<Voucher> doInBackground(Integer... params) {
			// member, type and page are read from the fields when the task runs in the background.
			return voucherService.queryVouchers(member, type, page);
		}
		
		@Override
		protected void onPostExecute(List<Voucher> result) {
			super.onPostExecute(result);
			// A null result empties the list on refresh and leaves it untouched on load-more.
			if(result != null){
				if(!isLoad){ // 重新加载，先清除缓存
					vouchers.clear();
				}
				// Only a non-empty page moves the counter, so a pull-up after an empty page
				// repeats the same request.
				if(result.size() > 0){
					page++;
				} else {
					T.showShort(getActivity(), "没有符合条件的数据");
				}
				vouchers.addAll(result);
			} else if(!isLoad){
				vouchers.clear();
			}
			// The tip is hidden and the list redrawn on every outcome.
			cancelErrTip();
			adapter.notifyDataSetChanged();
			onLoad();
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
