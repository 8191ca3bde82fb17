/*
 * A white list panel of the fixed sort options from Sort.sorts, built at once by the one-argument
 * constructor and tagged 2. It reuses the region layout and its list id. Tapping a row stores its
 * label as the shown name and passes the sort id and label to the listener, only if one is set.
 * The AttributeSet constructor builds nothing.
 */
package com.dalvadex.welife.custom.expaned;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalvadex.welife.R;
import com.dalvadex.welife.model.Sort;

public class ViewShopSort extends RelativeLayout implements ViewBaseAction {
	private ListView lvRegion;
	private ShopSortAdapter sortAdapter;
	private String showName = "离我最近";
    /** 当前选中的位置 */
	private int selPosition;
	
	private OnSelectListener onSelectListener;

	public ViewShopSort(Context context) {
		super(context);
		this.setTag(2);
		init(context);
	}

	public ViewShopSort(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.shop_region, this, true);
		
		setBackgroundColor(context.getResources().getColor(R.color.white));
		
		lvRegion = (ListView)findViewById(R.id.lvRegion);
		// Rows follow the order of Sort.sorts, so row 0, marked selected below, is the
		// nearest-first option, the same as the initial showName.
		sortAdapter = new ShopSortAdapter(context, Sort.sorts);
		sortAdapter.setSelectedPositionNoNotify(selPosition);
		lvRegion.setAdapter(sortAdapter);
		
		sortAdapter.setOnItemClickListener(new ShopSortAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Sort sort = sortAdapter.getItem(position);
				String sortWay = sort.getSortWay();
				
				// With no listener the tap changes nothing, not even showName.
				if (onSelectListener!=null) {
					showName = sortWay;
					onSelectListener.getValue(sort.getId(), sortWay);
				}
			}
		});
		
	}
	
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}
	
	public String getShowName() {
		// A null or empty name falls back to the whole-city label.
		return TextUtils.isEmpty(showName)?"全城":showName;
	}

	public interface OnSelectListener {
		public void getValue(int Id, String sortWay);
	}

	@Override
	public void hide() {}

	@Override
	public void show() {}

}
