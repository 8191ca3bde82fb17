/*
 * Shows the member's messages in a pull-to-refresh, load-more list and can clear them all.
 * MessageTask fetches one page off the main thread and merges it into the messages list that the
 * adapter displays. onRefresh and onLoadMore choose between replacing and appending through isLoad
 * and page. ClearTask asks the service to clear the member's messages and empties the list on
 * success.
 */
package com.dalvadex.welife.activity.mine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.adapter.MessageAdapter;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.custom.xlistview.XListView;
import com.dalvadex.welife.model.Message;
import com.dalvadex.welife.service.MessageService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.DateUtil;
import com.dalvadex.welife.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyMessage extends BaseActivity implements XListView.IXListViewListener {
	private TextView tvClear;
	private XListView xlvMessage;
	private MessageService messageService;
	private MessageAdapter adapter;
	/**
	 * The same instance is given to the adapter in initList; tasks change it in place and then
	 * call notifyDataSetChanged.
	 */
	private List<Message> messages = new ArrayList<Message>();
	/**
	 * Next page to request, starting at 1. Example: the first load returns 10 items and page
	 * becomes 2, so load-more asks for page 2; a refresh resets it to 1.
	 */
	private int page = 1;
	/**
	 * True appends the next result and false clears the list first; starting true simply appends
	 * the first page to the empty list.
	 */
	private boolean isLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		member = App.getInstance().getMember();
		messageService = new MessageService();
		tvClear = (TextView) findViewById(R.id.tvOther);
		tvClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetUtils.isNetConn(context)) {
					new ClearTask().execute();
				} else {
					T.showShort(context, "网络未连接，请检查网络设置");
				}
			}
		});
		initList();
	}

	private void initList() {
		xlvMessage = (XListView) findViewById(R.id.xlvMessage);
		xlvMessage.setPullLoadEnable(true);
		adapter = new MessageAdapter(context, messages);
		xlvMessage.setAdapter(adapter);
		xlvMessage.setXListViewListener(this);
		if (member != null) {
			showLoading();
			new MessageTask().execute(page);
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_my_message;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_my_message;
	}

	@Override
	public void onRefresh() {
		if (NetUtils.isNetConn(context)) {
			isLoad = false;
			page = 1;
			new MessageTask().execute(page);
		} else {
			T.showShort(context, "网络未连接，请检查网络设置");
		}
	}

	@Override
	public void onLoadMore() {
		if (NetUtils.isNetConn(context)) {
			isLoad = true;
			new MessageTask().execute(page);
		} else {
			T.showShort(context, "网络未连接，请检查网络设置");
		}
	}

	private void onLoad() {
		xlvMessage.stopRefresh();
		xlvMessage.stopLoadMore();
		xlvMessage.setRefreshTime(DateUtil.getCurrentTime());
	}

	class MessageTask extends AsyncTask<Integer, Void, List<Message>> {

		@Override
		protected List<Message> doInBackground(Integer... params) {
			// Uses the page field as it is when the background work runs; the passed argument is
			// not read.
			return messageService.queryMessages(page);
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (!isLoad) {
					messages.clear();
				}
				// An empty page keeps the current items and does not advance page, so the next
				// load-more asks for the same page again.
				if (result.size() > 0) {
					tvClear.setText("清空");
					tvClear.setVisibility(View.VISIBLE);
					messages.addAll(result);
					page++;
				} else {
					T.showShort(MyMessage.this, "没有符合条件的数据");
				}
			} else {
				// A null result empties the list in both refresh and load-more modes.
				messages.clear();
			}
			cancelErrTip();
			adapter.notifyDataSetChanged();
			onLoad();
		}

	}

	class ClearTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			return messageService.clearMessage(member);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if (((Integer) result.get("errCode")) == 1) {
				tvClear.setVisibility(View.INVISIBLE);
				messages.clear();
				adapter.notifyDataSetChanged();
			} else {
				T.showShort(context, result.get("errMsg").toString());
			}
		}

	}

}
