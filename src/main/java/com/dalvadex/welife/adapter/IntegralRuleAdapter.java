/*
 * Shows points rules as rows made of a state label and a count. Rows are recycled through
 * ViewHolder, so each bind only sets the two texts from the IntegralRule at that position.
 */
package com.dalvadex.welife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.model.IntegralRule;

import java.util.List;

/**
 * 积分规则
 */
public class IntegralRuleAdapter extends BaseAdapter {
	private Context context;
	private List<IntegralRule> integralRules;

	public IntegralRuleAdapter(Context context, List<IntegralRule> integralRules) {
		this.context = context;
		// Keeps the caller's list rather than a copy, so changes to it show after
		// notifyDataSetChanged.
		this.integralRules = integralRules;
	}

	@Override
	public int getCount() {
		return integralRules.size();
	}

	@Override
	public IntegralRule getItem(int position) {
		return integralRules.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView tvState;
		TextView tvCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.integral_rule_item, parent, false);
			holder.tvState = (TextView) convertView.findViewById(R.id.tvState);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows follow the list order, and getItemId is simply the position.
		IntegralRule rule = getItem(position);
		holder.tvState.setText(rule.getState());
		holder.tvCount.setText(rule.getCount());
		return convertView;
	}

}
