/*
 * Lists the coupons usable for a payment, each with a checkbox. selectArea toggles a coupon's
 * isCheck flag between 0 and 1, then has the hosting PaymenConfirmtActivity recompute its total
 * from the whole list. The adapter therefore works only when it is created with that activity as
 * its context.
 */
package com.dalvadex.welife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.shop.PaymenConfirmtActivity;
import com.dalvadex.welife.model.Coupons;

import java.util.List;

/**
 * 支付时可用的抵用券
 */
public class CouponsAdapter extends BaseAdapter {
	private Context context;
	private List<Coupons> coupons;

	public CouponsAdapter(Context context, List<Coupons> coupons) {
		this.context = context;
		this.coupons = coupons;
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Coupons getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 勾选或取消勾选抵用券，并重新计算已勾选金额
	 */
	public void selectArea(int position) {
		Coupons coupon = getItem(position);
		// Any value other than 1 counts as unchecked and becomes 1.
		if (coupon.getIsCheck() == 1) {
			coupon.setIsCheck(0);
		} else {
			coupon.setIsCheck(1);
		}
		((PaymenConfirmtActivity) context).totalMoney(coupons);
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView ivSel;
		TextView tvPrice;
		TextView tvVoucherNo;
		TextView tvDeadline;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.coupons_list_item, parent, false);
			holder.ivSel = (ImageView) convertView.findViewById(R.id.ivSel);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.tvVoucherNo = (TextView) convertView.findViewById(R.id.tvVoucherNo);
			holder.tvDeadline = (TextView) convertView.findViewById(R.id.tvDeadline);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Coupons coupon = getItem(position);
		// Wraps the amount in currency text, so a money value of 10 shows as "￥10元".
		holder.tvPrice.setText("￥" + coupon.getMoney() + "元");
		holder.tvVoucherNo.setText(coupon.getCode());
		holder.tvDeadline.setText("有效期至：" + coupon.getEnd_time());
		// The checkbox image follows isCheck, so the notifyDataSetChanged in selectArea is enough
		// to redraw the new state.
		if (coupon.getIsCheck() == 1) {
			holder.ivSel.setImageResource(R.drawable.checkbox_selected);
		} else {
			holder.ivSel.setImageResource(R.drawable.checkbox_normal);
		}
		return convertView;
	}

}
