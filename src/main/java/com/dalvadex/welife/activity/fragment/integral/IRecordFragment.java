/*
 * Shows the member's points history in a plain ListView and writes the points total into the host
 * activity's tvIntegral. initList attaches the adapter, shows the loading tip and calls loadData.
 * loadData starts an IntegralRecordTask when the network is connected; otherwise it hides the tip
 * and shows a toast. The task fetches the current page through IntegralService.queryIntegrals. On
 * errCode 1 it sets the total and appends the rows, advancing page only for a non-empty result; on
 * any other code it clears the list.
 */
package com.dalvadex.welife.activity.fragment.integral;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.fragment.BaseFragment;
import com.dalvadex.welife.activity.mine.MyIntegral;
import com.dalvadex.welife.adapter.IntegralAdapter;
import com.dalvadex.welife.model.Integral;
import com.dalvadex.welife.service.IntegralService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.tools.Tools;
import com.dalvadex.welife.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 积分历史记录
 */
public class IRecordFragment extends BaseFragment{
	/**
	 * Cast in onCreate, so the host must be MyIntegral; its tvIntegral field receives the points
	 * total.
	 */
	private MyIntegral context;
	private View view;
	
	private ListView lvIntegral;
	private IntegralAdapter adapter;
	
	private IntegralService integralService;
	/**
	 * Shared with the adapter and changed only in onPostExecute on the UI thread.
	 */
	private List<Integral> integrals = new ArrayList<Integral>();
	/**
	 * Starts at 1 and is only ever incremented, once per non-empty page; nothing in this class
	 * resets it.
	 */
	private int page = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (MyIntegral) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.i_record_tab, container, false);
		integralService = new IntegralService();
		initList();
		return view;
	}
	
	/**
	 * 初始化控件及数据
	 */
	private void initList(){
		lvIntegral = (ListView) view.findViewById(R.id.lvIntegral);
		adapter = new IntegralAdapter(context, integrals);
		lvIntegral.setAdapter(adapter);
		
		// The tip is shown before loadData because loadData hides it again when there is no
		// connection.
		showLoading();
		loadData();
	}
	
	public void loadData(){
		if(NetUtils.isNetConn(context)){
			// No argument is passed because the task reads the page field directly.
			new IntegralRecordTask().execute();
		} else {
			cancelErrTip();
			T.showShort(context, "网络未连接，请检查网络设置");
		}
	}
	
	class IntegralRecordTask extends AsyncTask<Integer, Void, java.util.Map<String, Object>>{
		@Override
		protected java.util.Map<String, Object> doInBackground(Integer... params) {
			return integralService.queryIntegrals(page);
		}
		
		@Override
		protected void onPostExecute(java.util.Map<String, Object> result) {
			super.onPostExecute(result);
			if((Integer)result.get("errCode") == 1){
				// The count is turned into text by concatenating it with an empty string, so any
				// object type is accepted.
				context.tvIntegral.setText(result.get("count")+"");
				@SuppressWarnings("unchecked")
				List<Integral> list = (List<Integral>) result.get("integrals");
				// An empty page leaves page as it is, so a repeated loadData fetches the same
				// page.
				if(list.size() > 0){
					page++;
				} else {
					T.showShort(getActivity(), "没有符合条件的数据");
				}
				integrals.addAll(list);
				cancelErrTip();
			} else {
				// Any other code empties the whole list, dropping pages loaded earlier.
				integrals.clear();
			}
			cancelErrTip();
			// Redraws after either branch so the shown rows always match integrals.
			adapter.notifyDataSetChanged();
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
