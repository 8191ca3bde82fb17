/*
 * Filter list adapter for Sort items whose row text is the sort way.
 */
package com.dalvadex.welife.custom.expaned;

import android.content.Context;

import com.dalvadex.welife.model.Sort;

import java.util.List;

/**
 * 商户筛选-排序列表
 */
public class ShopSortAdapter extends ShopFilterAdapter<Sort> {

	public ShopSortAdapter(Context context, List<Sort> sorts) {
		super(context, sorts);
	}

	@Override
	protected String getText(Sort item) {
		return item.getSortWay();
	}
}
