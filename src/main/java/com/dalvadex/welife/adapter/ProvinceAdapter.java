/*
 * Lists City entries by region name for the province, city and district picker, one single-text
 * row per entry. Row views are recycled through a ViewHolder kept in the tag.
 */
package com.dalvadex.welife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.model.City;

import java.util.List;

/**
 * 省市区选择列表
 */
public class ProvinceAdapter extends BaseAdapter {
	private Context context;
	private List<City> provinces;

	public ProvinceAdapter(Context context, List<City> provinces) {
		this.context = context;
		this.provinces = provinces;
	}

	@Override
	public int getCount() {
		return provinces.size();
	}

	@Override
	public City getItem(int position) {
		return provinces.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate and look up tvName only for a fresh row; recycled rows already carry their
		// holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_simple_item_2, parent, false);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		City city = getItem(position);
		// Every bind overwrites the text, so a recycled row never keeps the name it showed before.
		holder.tvName.setText(city.getRegion_name());
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
	}
}
