/*
 * Lists vouchers in one of three layouts chosen by listType at construction: the vouchers
 * themselves, a record of vouchers received, or a record of vouchers used. All three share one row
 * layout and ViewHolder, and only the deadline and usage lines differ by type. Code, amount and
 * scope are filled the same way for every type. The used-record view formats its dates with a
 * single year-month-day formatter built in the constructor.
 */
package com.dalvadex.welife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.model.Voucher;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VoucherAdapter extends BaseAdapter {
	private Context context;
	private List<Voucher> vouchers;
	private int listType;//1 代金卷 2领取记录  3 使用记录
	private SimpleDateFormat sdf;
	public VoucherAdapter(Context context, List<Voucher> vouchers,int listType) {
		this.context = context;
		this.vouchers = vouchers;
		this.listType = listType;
		this.sdf = new SimpleDateFormat("yyyy-MM-dd");
	}

	@Override
	public int getCount() {
		return vouchers.size();
	}

	@Override
	public Voucher getItem(int position) {
		return vouchers.get(position);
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
					R.layout.voucher_item, parent, false);
			holder.tvDeadline = (TextView) convertView
					.findViewById(R.id.tvDeadline);
			holder.tvVoucherNo = (TextView) convertView
					.findViewById(R.id.tvVoucherNo);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.tvUse = (TextView) convertView.findViewById(R.id.tvUse);
			holder.tvScope = (TextView) convertView.findViewById(R.id.tvScope);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Types 1 and 2 show their dates as the model supplies them, while type 3 converts a raw
		// timestamp itself.
		Voucher voucher = getItem(position);
		if(listType == 1){
			holder.tvDeadline.setText("抵用券有效期："+voucher.getStart_time()+" - "+voucher.getEnd_time());
			holder.tvUse.setText(voucher.getDesc());
		}else if(listType == 2){
			holder.tvDeadline.setText("日期："+voucher.getAdd_time());
			holder.tvUse.setText("获得方式："+ voucher.getGet_type_name());
		}else if(listType == 3){
			// use_time is treated as seconds since the epoch and scaled to the milliseconds Date
			// expects, so 86400 becomes 86,400,000 ms. The L suffix makes the product a long, so
			// an int getter cannot overflow here. The formatted day follows the device's default
			// time zone.
			String date = sdf.format(new Date(voucher.getUse_time()*1000L));
			holder.tvDeadline.setText("日期："+date);
			holder.tvUse.setText("使用场所："+ voucher.getMerchant_name());
		}
		
		// These fields are set on every call whatever the listType, so a recycled row never keeps
		// another voucher's code, amount or scope.
		holder.tvVoucherNo.setText(voucher.getCode());
		holder.tvPrice.setText("￥" + voucher.getMoney()+"元");
		holder.tvScope.setText("适用范围：" + voucher.getRound_name());
		return convertView;
	}

	class ViewHolder {
		private TextView tvDeadline;
		private TextView tvVoucherNo;
		private TextView tvPrice;
		private TextView tvUse;
		public TextView tvScope;
	}
}
