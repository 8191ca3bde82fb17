/*
 * Shows a fixed list of shops passed in the shopList extra, with no paging or network loading.
 * Tapping a row opens ShopDetailActivity with that shop's id.
 */
package com.dalvadex.welife.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.adapter.NearbyAdapter;
import com.dalvadex.welife.model.Shop;

import java.util.ArrayList;
import java.util.List;

public class HotOffersActivity extends BaseActivity {

	private ListView lvHot;
	private NearbyAdapter adapter;
	private List<Shop> shops = new ArrayList<Shop>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		@SuppressWarnings("unchecked")
		List<Shop> shopList = (List<Shop>) getIntent().getSerializableExtra("shopList");
		if(shopList != null && shopList.size() > 0) {
			shops.addAll(shopList);
		}
		lvHot = (ListView) findViewById(R.id.lvHot);
		adapter = new NearbyAdapter(this, shops);
		lvHot.setAdapter(adapter);
		lvHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows come from the adapter over shops, so the position maps straight to the
				// copied list entry.
				Shop shop = (Shop) adapter.getItem(position);
				Intent intent = new Intent(HotOffersActivity.this, ShopDetailActivity.class);
				intent.putExtra("id", shop.getId());
				startActivity(intent);
			}
		});
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_hot_offers;
	}

	@Override
	protected int activityLabel() {
		return R.string.hot_offers;
	}
}
