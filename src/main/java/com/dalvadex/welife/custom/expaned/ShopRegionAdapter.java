/*
 * Filter list adapter for City items whose row text is the region name.
 */
package com.dalvadex.welife.custom.expaned;

import android.content.Context;

import com.dalvadex.welife.model.City;

import java.util.List;

/**
 * 商户筛选-区域列表
 */
public class ShopRegionAdapter extends ShopFilterAdapter<City> {

	public ShopRegionAdapter(Context context, List<City> regions) {
		super(context, regions);
	}

	@Override
	protected String getText(City item) {
		return item.getRegion_name();
	}
}
