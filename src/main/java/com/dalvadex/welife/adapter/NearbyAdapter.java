/*
 * Adapter for nearby shops that adds nothing of its own: rows and behaviour come from
 * HomeShopAdapter, to which the constructor passes its arguments.
 */
package com.dalvadex.welife.adapter;

import android.content.Context;

import com.dalvadex.welife.model.Shop;

import java.util.List;

/**
 * 附近商户列表：行与首页商户列表相同
 */
public class NearbyAdapter extends HomeShopAdapter {

	public NearbyAdapter(Context context, List<Shop> shops) {
		super(context, shops);
	}
}
