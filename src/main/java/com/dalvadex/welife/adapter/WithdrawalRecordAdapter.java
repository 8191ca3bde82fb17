/*
 * Shows a history of withdrawal requests, one row per cash log, with the request time, the amount
 * and a processing status. Rows reuse their child views through a ViewHolder stored as the view's
 * tag. Backgrounds alternate between two colours by position. The stored seconds timestamp is
 * formatted to date and time with a formatter built in the constructor. Status 0 is shown as
 * unprocessed in blue, and status 1 as processed in the text_999 colour.
 */
package com.dalvadex.welife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.model.CashLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WithdrawalRecordAdapter extends BaseAdapter {
	private Context context;
	private List<CashLog> cashLogs;
	private SimpleDateFormat sdf;

	public WithdrawalRecordAdapter(Context context, List<CashLog> cashLogs) {
		this.context = context;
		this.cashLogs = cashLogs;
		this.sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public int getCount() {
		return cashLogs.size();
	}

	@Override
	public CashLog getItem(int position) {
		return cashLogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.withdrawal_record_list_item, parent, false);
			holder.llWithdrawalRecord = (LinearLayout) convertView
					.findViewById(R.id.llWithdrawalRecord);
			holder.tvAddTime = (TextView) convertView
					.findViewById(R.id.tvAddTime);
			holder.tvGetWay = (TextView) convertView.findViewById(R.id.tvGetWay);
			holder.tvIntegral = (TextView) convertView
					.findViewById(R.id.tvIntegral);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CashLog cashLog= getItem(position);
		// Even positions get the bg_f3f3f3 background and odd ones white, so positions 0 and 2 are
		// tinted and 3 is white. Both branches must set a colour because a recycled row still
		// carries the colour from its previous position.
		if (position % 2 == 0) {
			holder.llWithdrawalRecord.setBackgroundColor(context.getResources()
					.getColor(R.color.bg_f3f3f3));
		} else {
			holder.llWithdrawalRecord.setBackgroundColor(context.getResources()
					.getColor(R.color.white));
		}
		// add_time is read as seconds and multiplied by 1000L to get the milliseconds Date
		// expects, so 60 becomes 60,000 ms.
		String date = sdf.format(new Date(cashLog.getAdd_time() * 1000L));
		holder.tvAddTime.setText(date);
		// The tvGetWay field shows the amount, converted to a String so setText displays it as
		// text.
		holder.tvGetWay.setText(cashLog.getMoney()+"");
		if(cashLog.getStatus() == 0){
			holder.tvIntegral.setText("未处理");
			holder.tvIntegral.setTextColor(context.getResources().getColor(R.color.blue));
		}else if(cashLog.getStatus() == 1){
			holder.tvIntegral.setText("已处理");
			holder.tvIntegral.setTextColor(context.getResources().getColor(R.color.text_999));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvAddTime;
		TextView tvGetWay;
		TextView tvIntegral;
		public LinearLayout llWithdrawalRecord;
	}
}
