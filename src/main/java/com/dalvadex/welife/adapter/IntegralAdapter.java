/*
 * Binds a list of Integral records to rows showing the time, the way the points were gained or
 * spent, and the signed amount. Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.dalvadex.welife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.model.Integral;

import java.util.List;

public class IntegralAdapter extends BaseAdapter {
	private Context context;
	private List<Integral> integrals;

	public IntegralAdapter(Context context, List<Integral> integrals) {
		this.context = context;
		this.integrals = integrals;
	}

	@Override
	public int getCount() {
		return integrals.size();
	}

	@Override
	public Integral getItem(int position) {
		return integrals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the three text views, found once when the row is inflated.
	 */
	class ViewHolder {
		TextView tvAddTime;
		TextView tvGetWay;
		TextView tvIntegral;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.integral_item, parent, false);
			holder.tvAddTime = (TextView) convertView.findViewById(R.id.tvAddTime);
			holder.tvGetWay = (TextView) convertView.findViewById(R.id.tvGetWay);
			holder.tvIntegral = (TextView) convertView.findViewById(R.id.tvIntegral);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Integral integral = getItem(position);
		holder.tvAddTime.setText(integral.getAdd_time());
		holder.tvGetWay.setText(integral.getGet_type_name());
		// Type 1 puts a plus sign before the amount and type 2 a minus sign; for example, type 2
		// with 30 gives "-30" followed by the points suffix. For any other type this text is not
		// set here.
		if (integral.getType() == 1) {
			holder.tvIntegral.setText("+" + integral.getIntegral() + "积分");
		} else if (integral.getType() == 2) {
			holder.tvIntegral.setText("-" + integral.getIntegral() + "积分");
		}
		return convertView;
	}

}
