/*
 * Generic list adapter for shop filter options; subclasses turn each item into text through
 * getText. The row at selectedPos is drawn blue and the others in text_333. All rows share one
 * click listener, which reads the row's position from its tag, stores it as the selection,
 * refreshes the list and then reports the click to the OnItemClickListener.
 */
package com.dalvadex.welife.custom.expaned;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvadex.welife.R;
import java.util.List;

/**
 * 商户筛选的列表（区域、排序）：选中项标蓝
 */
public abstract class ShopFilterAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> items;
	/** 当前选中的位置 */
	private int selectedPos = -1;
	private OnClickListener onClickListener;
	private OnItemClickListener onItemClickListener;

	public ShopFilterAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
		init();
	}

	private void init() {
		onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPos = (Integer) v.getTag();
				setSelectedPosition(selectedPos);
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(v, selectedPos);
				}
			}
		};
	}

	/** 设置选中的位置，并刷新 */
	public void setSelectedPosition(int pos) {
		// Refreshing redraws every row, so the old highlight disappears.
		selectedPos = pos;
		notifyDataSetChanged();
	}

	/** 设置选中的位置，不刷新 */
	public void setSelectedPositionNoNotify(int pos) {
		// Use this when a refresh follows anyway or the list is not shown yet; the highlight
		// changes at the next redraw.
		selectedPos = pos;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.shop_region_item, parent, false);
		}
		TextView regionItem = (TextView) convertView.findViewById(R.id.regionItem);
		regionItem.setText(getText(getItem(position)));
		// Both branches set the colour because a recycled row may still carry the blue of an
		// earlier selection.
		if (position == selectedPos) {
			regionItem.setTextColor(context.getResources().getColor(R.color.blue));
		} else {
			regionItem.setTextColor(context.getResources().getColor(R.color.text_333));
		}
		convertView.setTag(position);
		// Because the row handles its own click, the ListView's item-click callback does not fire
		// for it; a selection is reported only through setOnItemClickListener.
		convertView.setOnClickListener(onClickListener);
		return convertView;
	}

	/** 列表项显示的文字 */
	protected abstract String getText(T item);

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}
