/*
 * Lists the member's withdrawal records. WithdrawalRecordTask fetches one page through
 * IntegralService and appends it to the cashLogs list held by the adapter. The page counter
 * advances only when a page has entries, so each further loadData call asks for the next page.
 */
package com.dalvadex.welife.activity.mine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.adapter.WithdrawalRecordAdapter;
import com.dalvadex.welife.model.CashLog;
import com.dalvadex.welife.service.IntegralService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WithdrawalRecordActivity extends BaseActivity {
	private ListView lvWithdrawalRecord;
	private WithdrawalRecordAdapter withdrawalRecordAdapter;
	private IntegralService integralService;
	private int page = 1;
	private List<CashLog> cashLogs = new ArrayList<CashLog>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lvWithdrawalRecord = (ListView) findViewById(R.id.lvWithdrawalRecord);
		withdrawalRecordAdapter = new WithdrawalRecordAdapter(this, cashLogs);
		lvWithdrawalRecord.setAdapter(withdrawalRecordAdapter);
		integralService = new IntegralService();
		loadData();
	}
	
	public void loadData(){
		// Without a network only a toast is shown, and no loading indicator starts.
		if(NetUtils.isNetConn(this)){
			showLoading();
			 new WithdrawalRecordTask().execute(page);
			}else {
				T.showShort(this, "网络未连接，请检查网络设置");
			}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_withdrawal_record;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_withdraw_record;
	}

	class WithdrawalRecordTask extends AsyncTask<Integer, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			// Uses the page field, not the passed argument.
			return integralService.queryWithdrawalRecords(page);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if(((Integer) result.get("errCode")) == 1){
				// This local list shadows the field, which is why the append below names the field
				// through WithdrawalRecordActivity.this.
				List<CashLog>cashLogs = (List<CashLog>)result.get("cashLogs");
				if (cashLogs.size() > 0) {
					// 如果返回的列表中有元素证明有数据，则页码增加
					page++;
				} else {
					// 如果返回的列表中无元素则有没有数据
					T.showShort(WithdrawalRecordActivity.this, "没有符合条件的数据");
				}
				WithdrawalRecordActivity.this.cashLogs.addAll(cashLogs);
				
			}else{
				// Any errCode other than 1 drops every record already shown.
				WithdrawalRecordActivity.this.cashLogs.clear();
			}
			// cancelErrTip runs in both branches before the adapter is told to redraw.
			cancelErrTip();
			// 更新适配器中的数据
			withdrawalRecordAdapter.notifyDataSetChanged();
		}

	}

}
