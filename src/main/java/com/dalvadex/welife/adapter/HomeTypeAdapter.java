/*
 * Supplies a fixed grid of four home categories, each an icon with a label, taken by position from
 * two parallel resource arrays.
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

public class HomeTypeAdapter extends BaseAdapter {

	private Context context;
	
	public HomeTypeAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * typeIcons and typeMenus are indexed together, so they must keep the same length and order;
	 * getCount uses the length of typeIcons.
	 */
	private int[] typeIcons = {R.drawable.home_food, R.drawable.home_hotel, R.drawable.home_take_out, R.drawable.home_more};
	private int[] typeMenus = {R.string.type_food, R.string.type_hotel, R.string.type_take_out, R.string.type_more};
	
	@Override
	public int getCount() {
		return typeIcons.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself, since these rows carry no model object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageTextWrapper wrapper;
		if (convertView == null) {
			wrapper = new ImageTextWrapper();
			convertView = LayoutInflater.from(context).inflate(R.layout.home_type_item, parent,false);
			convertView.setTag(wrapper);
		} else {
			wrapper = (ImageTextWrapper)convertView.getTag();
		}
		
		// The wrapper's views are looked up again on every bind, so new and reused rows are filled
		// the same way.
		wrapper.imageView = (ImageView) convertView.findViewById(R.id.ivType);
		wrapper.textView = (TextView) convertView.findViewById(R.id.tvType);
		wrapper.imageView.setBackgroundResource(typeIcons[position]);
		wrapper.textView.setText(typeMenus[position]);
		return convertView;
	}

public class ImageTextWrapper {
		
		public ImageView imageView;
		public TextView textView;
		
	}
	
}
