/*
 * Adapts a list of Simple items to single-line rows for a selection dialog, showing each item's
 * text field. Rows are recycled, but tvName is looked up again on every bind because no holder is
 * kept.
 */
package com.dalvadex.welife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.model.Simple;

import java.util.List;

/**
 * 对话框中的简单选择列表
 */
public class DialogListAdapter extends BaseAdapter {
	private Context context;
	private List<Simple> simples;

	public DialogListAdapter(Context context, List<Simple> simples) {
		this.context = context;
		this.simples = simples;
	}

	@Override
	public int getCount() {
		return simples.size();
	}

	@Override
	public Simple getItem(int position) {
		return simples.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so callers identify the chosen item by its index in
		// simples.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_simple_item_1, parent, false);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		tvName.setText(getItem(position).text);
		return convertView;
	}
}
