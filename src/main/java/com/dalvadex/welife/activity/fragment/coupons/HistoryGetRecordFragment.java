/*
 * Lists coupon collection records in a pull-to-refresh list paged from the server, using the same
 * paging scheme as the general coupon list but without a member or coupon type. vouchers is the
 * list shared by the adapter and the task. page and isLoad decide whether a reply replaces the
 * list on refresh or is appended on load more. The first page is requested as soon as the view is
 * built, with no network or login check.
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
import com.dalvadex.welife.activity.mine.MyCouponsHistory;
import com.dalvadex.welife.adapter.VoucherAdapter;
import com.dalvadex.welife.custom.xlistview.XListView;
import com.dalvadex.welife.model.Voucher;
import com.dalvadex.welife.service.VoucherService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.tools.Tools;
import com.dalvadex.welife.utils.DateUtil;
import com.dalvadex.welife.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券-优惠券领取记录
 */
public class HistoryGetRecordFragment extends BaseFragment implements
		XListView.IXListViewListener {
	private MyCouponsHistory context;
	private View view;
	private XListView xlvVoucher;
	private List<Voucher> vouchers = new ArrayList<Voucher>();
	private VoucherService voucherService;// 代金券服务
	private VoucherAdapter adapter;
	/**
	 * Next page to request; starts at 1 and grows only after a non-empty reply.
	 */
	private int page = 1;
	/**
	 * Starts as true, so the first reply is appended to the still-empty list.
	 */
	private boolean isLoad = true;// 是否点击加载更多

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (MyCouponsHistory) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_my_voucher, container, false);
		voucherService = new VoucherService();
		initList();
		return view;
	}

	private void initList() {
		xlvVoucher = (XListView) view.findViewById(R.id.xlvVoucher);
		xlvVoucher.setPullLoadEnable(true);
		// Adapter mode 2, unlike the mode 1 the general coupon list uses.
		adapter = new VoucherAdapter(context, vouchers, 2);
		xlvVoucher.setAdapter(adapter);
		xlvVoucher.setXListViewListener(this);
		showLoading();
		new VoucherTask().execute(page);
	}

	@Override
	public void onRefresh() {
		if (NetUtils.isNetConn(context)) {
			isLoad = false;
			// Resetting to page 1 with isLoad false makes the reply replace everything shown.
			page = 1;
			showLoading();
			new VoucherTask().execute(page);
		} else {
			T.showShort(context, "网络未连接，请检查网络设置");
		}
	}

	@Override
	public void onLoadMore() {
		if (NetUtils.isNetConn(context)) {
			// Keeps page as it is, so load more asks for the page after the last non-empty one.
			isLoad = true;
			new VoucherTask().execute(page);
		} else {
			T.showShort(context, "网络未连接，请检查网络设置");
		}
	}

	/**
	 * 上拉，下拉结束
	 */
	private void onLoad() {
		xlvVoucher.stopRefresh();
		xlvVoucher.stopLoadMore();
		xlvVoucher.setRefreshTime(DateUtil.getCurrentTime());
	}

	// 代金券
	class VoucherTask extends AsyncTask<Integer, Void, List<Voucher>> {

		@Override
		protected List<Voucher> doInBackground(Integer... params) {
			// Reads the page field at run time and ignores the argument passed to execute.
			return voucherService.queryGetlog(page);
		}

		@Override
		protected void onPostExecute(final List<Voucher> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (!isLoad) {
					vouchers.clear();
				}
				// An empty reply leaves page unchanged: after page 2 returns nothing, page stays 2
				// and the next load more asks for it again.
				if (result.size() > 0) {
					page++;
				} else {
					T.showShort(getActivity(), "没有符合条件的数据");
				}
				vouchers.addAll(result);
			} else if (!isLoad) {
				vouchers.clear();
			}
			// Runs whether or not the reply is null, so the loading overlay never keeps spinning.
			cancelErrTip();
			adapter.notifyDataSetChanged();
			onLoad();
		}
	}

	/**
	 * 显示缓冲图片
	 */
	protected void showLoading() {
		// Looked up from this fragment's own inflated view, which exists only after onCreateView,
		// so the first call comes from initList.
		llErrorTip = (RelativeLayout) view.findViewById(R.id.llErrorTip);
		ivErrorTip = (ImageView) view.findViewById(R.id.ivErrorTip);
		ivErrorTip.startAnimation(Tools.runAnim());
		llErrorTip.setVisibility(View.VISIBLE);
	}

	/**
	 * 取消当前页面的缓冲图片
	 */
	protected void cancelErrTip() {
		llErrorTip = (RelativeLayout) view.findViewById(R.id.llErrorTip);
		llErrorTip.setVisibility(View.GONE);
	}

}
