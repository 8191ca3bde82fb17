/*
 * Binds a list of Elem entries to rows of icon and title. Unlike the holder-based adapters, it
 * looks up both child views again on every bind.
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
import com.dalvadex.welife.model.Elem;

import java.util.List;

public class MoreAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The list is public, so callers can read or replace its entries without going through the
	 * adapter.
	 */
	public List<Elem> elems;

	public MoreAdapter(Context context, List<Elem> elems) {
		this.elems = elems;
		this.context = context;
	}

	@Override
	public int getCount() {
		return elems.size();
	}

	@Override
	public Elem getItem(int position) {
		return elems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.more_item, parent, false);
		}
		ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
		TextView tvText = (TextView) view.findViewById(R.id.tvName);
		Elem elem = getItem(position);
		ivIcon.setImageResource(elem.resId);
		// A positive elemName is taken as a string resource id and passed to setText(int); zero or
		// below falls back to the name string.
		if(elem.elemName >0 ){
			tvText.setText(elem.elemName);	
		} else {
			tvText.setText(elem.name);
		}
		return view;
	}

}
